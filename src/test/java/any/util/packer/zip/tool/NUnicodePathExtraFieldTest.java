/*
 * Builds an NUnicodePathExtraField from a name and its MS949 bytes and parses the result back from
 * a buffer at a nonzero offset. It checks the field's layout: a version byte of 1, the
 * little-endian CRC32 of the raw name bytes, then the name in UTF-8. A buffer too short for that
 * header must be rejected.
 */
package any.util.packer.zip.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

import org.junit.Test;

public class NUnicodePathExtraFieldTest {

	@Test
	public void writtenFieldParsesBackToTextAndCrc() throws Exception {
		String name = "폴더/이름.txt";
		byte[] raw = name.getBytes("MS949");
		byte[] data = new NUnicodePathExtraField(name, raw).getLocalFileDataData();

		// Three leading bytes check that parsing honours the offset argument instead of starting
		// at index 0.
		byte[] padded = new byte[data.length + 3];
		System.arraycopy(data, 0, padded, 3, data.length);
		NUnicodePathExtraField parsed = new NUnicodePathExtraField();
		parsed.parseFromCentralDirectoryData(padded, 3, data.length);
		assertArrayEquals(data, parsed.getCentralDirectoryData());
		assertEquals(0x7075, parsed.getHeaderId().getValue());
		assertEquals(data.length, parsed.getLocalFileDataLength().getValue());

		CRC32 crc = new CRC32();
		crc.update(raw);
		assertEquals(1, data[0]);
		// The mask turns the signed int into the unsigned value that CRC32.getValue returns.
		assertEquals(crc.getValue(), ByteBuffer.wrap(data, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL);
		assertEquals(name, new String(data, 5, data.length - 5, StandardCharsets.UTF_8));

		try {
			// Four bytes cannot hold the version byte plus the 4-byte CRC, so parsing must throw
			// ZipException.
			parsed.parseFromLocalFileData(data, 0, 4);
			fail();
		} catch (ZipException e) {
		}
	}
}
