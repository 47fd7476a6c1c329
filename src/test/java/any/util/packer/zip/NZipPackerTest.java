/*
 * Round-trips files through NZipPacker. It packs a folder tree with EUC-KR entry names and checks
 * the archive with java.util.zip. It packs a single file under its own name. It also checks that
 * an entry named "../evil.txt" makes unpack fail without writing outside the target folder.
 * Content is compared byte for byte against the source files.
 */
package any.util.packer.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import any.core.exception.NException;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NZipPackerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Seeding Random with the size makes the content repeatable for a given size. Parent folders
	 * are created so nested paths such as "하위/..." can be written.
	 */
	File write(File file, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		file.getParentFile().mkdirs();
		return Files.write(file.toPath(), data).toFile();
	}

	/**
	 * Compares file contents, not object identity, despite the name.
	 */
	static void assertSame(File expected, File actual) throws Exception {
		assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
	}

	@Test
	public void packsFolderAndUnpacksByteForByte() throws Exception {
		File src = tmp.newFolder("원본");
		File a = write(new File(src, "가.txt"), 100);
		File b = write(new File(src, "하위/나 다.bin"), 20000);
		NZipPacker packer = new NZipPacker();
		packer.setEncoding("EUC-KR");
		packer.setCompressionLevel(9);
		// The folder's own name becomes the first path segment of each entry, as the "원본/..."
		// lookup below expects.
		packer.addFile(src, true);
		File zip = new File(tmp.getRoot(), "zip/a.zip");
		packer.pack(zip.getPath());

		// Opened with the same charset used for packing; with another charset the Korean entry
		// names would not match.
		ZipFile check = new ZipFile(zip, Charset.forName("EUC-KR"));
		// getSize is the uncompressed length, so it must equal the 20000 bytes written.
		assertEquals(20000, check.getEntry("원본/하위/나 다.bin").getSize());
		check.close();

		File out = tmp.newFolder("out");
		packer.unpack(zip, out.getPath());
		assertSame(a, new File(out, "원본/가.txt"));
		assertSame(b, new File(out, "원본/하위/나 다.bin"));
	}

	@Test
	public void singleFileIsPackedUnderItsName() throws Exception {
		File file = write(new File(tmp.getRoot(), "단일.txt"), 10);
		NZipPacker packer = new NZipPacker();
		// With no folder prefix, the entry is just the file name, so it unpacks directly into out.
		packer.addFile(file.getPath());
		packer.pack(tmp.getRoot() + "/b.zip");
		File out = tmp.newFolder("out");
		packer.unpack(tmp.getRoot() + "/b.zip", out.getPath());
		assertSame(file, new File(out, "단일.txt"));
	}

	@Test
	public void entryOutsideTargetIsRefused() throws Exception {
		NZipPacker packer = new NZipPacker();
		// The entry name is given explicitly, which lets the archive hold a path that climbs one
		// level above the extraction folder.
		packer.addFileItem(write(new File(tmp.getRoot(), "x.txt"), 10), "../evil.txt");
		packer.pack(tmp.getRoot() + "/c.zip");
		File out = tmp.newFolder("out");
		try {
			packer.unpack(tmp.getRoot() + "/c.zip", out.getPath());
			fail();
		} catch (NException e) {
		}
		// out/../evil.txt would resolve to this path, so its absence shows nothing was written
		// before the refusal.
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
	}
}
