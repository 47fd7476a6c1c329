/*
 * Tests the jazzlib streams against java.util.zip. NInflaterInputStream must inflate a zlib stream
 * of DATA back to the same bytes and must throw NZipException when the input is cut short.
 * NCheckedInputStream must feed every byte it delivers or skips into an NChecksum that wraps
 * CRC32.
 */
package any.util.packer.zip.jazzlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;

public class NInflaterInputStreamTest {
	static final byte[] DATA = new byte[20000];
	static {
		new Random(1).nextBytes(DATA);
		// A leading 0xFF shows that read() returns 255, not the sign-extended -1 that would look
		// like end of stream.
		DATA[0] = (byte) 0xFF;
	}

	/**
	 * A Deflater with default settings writes the zlib header and trailer around the deflate data.
	 */
	static byte[] zlib() {
		Deflater deflater = new Deflater();
		deflater.setInput(DATA);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
		return out.toByteArray();
	}

	static byte[] readRest(InputStream in, int first) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// write(int) keeps only the low 8 bits, so passing the value from read() restores the
		// byte.
		out.write(first);
		byte[] buf = new byte[1000];
		for (int n; (n = in.read(buf, 0, buf.length)) != -1;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void inflatesZlibData() throws Exception {
		NInflaterInputStream in = new NInflaterInputStream(new ByteArrayInputStream(zlib()));
		int first = in.read();
		assertEquals(0xFF, first);
		assertArrayEquals(DATA, readRest(in, first));
		// After end of stream there is nothing left to report.
		assertEquals(0, in.available());

		byte[] cut = zlib();
		in = new NInflaterInputStream(new ByteArrayInputStream(Arrays.copyOf(cut, cut.length - 100)));
		try {
			readRest(in, 0);
			fail();
		} catch (NZipException e) {
		}
	}

	@Test
	public void checkedStreamGivesCrcOfData() throws Exception {
		NChecksum sum = new NChecksum() {
			final CRC32 crc = new CRC32();
			public long getValue() { return crc.getValue(); }
			public void reset() { crc.reset(); }
			public void update(int b) { crc.update(b); }
			public void update(byte[] buf, int off, int len) { crc.update(buf, off, len); }
		};
		NCheckedInputStream in = new NCheckedInputStream(new ByteArrayInputStream(DATA), sum);
		readRest(in, in.read());
		in = new NCheckedInputStream(new ByteArrayInputStream(DATA), sum);
		sum.reset();
		in.read();
		// The final CRC equals that of all of DATA, so the 5000 skipped bytes must still be added
		// to the checksum.
		assertEquals(5000, in.skip(5000));
		readRest(in, 0);
		CRC32 crc = new CRC32();
		crc.update(DATA);
		assertEquals(crc.getValue(), in.getChecksum().getValue());
	}
}
