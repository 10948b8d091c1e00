/*
 * Static and instance helpers for files: copying streams, deleting files, reading bytes, text and
 * lines, serializing objects into app-private storage, computing digests, and zipping or
 * unzipping. Several helpers resolve paths through BaseApplication.getInstance(), so the
 * application instance must exist before they are called; deleteFile resolves against APP_DIR on
 * external storage instead. Temp objects share the TEMP_FILE_PREFIX name prefix, which lets
 * deleteTempFiles remove every object written by writeTempObject in one sweep. Most methods catch
 * exceptions, print the trace and return null or false instead of throwing.
 */
package eltelor.android.view.h5.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import eltelor.android.view.base.BaseApplication;

public class FileUtil {
	public static final String TEMP_FILE_PREFIX = "eltelorTmp_";

	public static final boolean DEBUG_ENABLED = false;

	public final static String LOG_FILE_NAME = "/lecarlog.txt";

	/**
	 * Computed once at class load from the external storage root. It ends in a slash so that file
	 * names can be appended directly, as deleteFile does.
	 */
	public static String APP_DIR = Environment.getExternalStorageDirectory().getPath() + "/eltelor/";

	/**
	 * Copies in to os in 10240-byte chunks, then closes both streams; an IOException gives false.
	 */
	public static boolean copyStream(InputStream in, FileOutputStream os) {
		byte[] buffer = new byte[10240];
		int c;
		try {
			while ((c = in.read(buffer)) != -1) {
				os.write(buffer, 0, c);
			}
			in.close();
			os.flush();
			os.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Looks the name up in the app-private files directory, the same place writeObject stores
	 * data; a missing file is ignored.
	 */
	public static <U> void deleteInternalFile(String filename) {
		try {
			File storedFile = BaseApplication.getInstance().getFileStreamPath(filename);
			if (storedFile.exists()) {
				storedFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(String filename) {
		try {
			File storedFile = new File(APP_DIR + filename);
			if (storedFile.exists()) {
				storedFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes depth-first because File.delete only removes an empty directory. When listFiles
	 * returns null, as for an unreadable directory, it falls back to a direct delete.
	 */
	public static void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] listFiles = file.listFiles();
			if (listFiles == null || listFiles.length == 0) {
				file.delete();
			} else {
				int length = listFiles.length;
				for (int i = 0; i < length; i++) {
					deleteRecursively(listFiles[i]);
				}
				file.delete();
			}
		}
	}

	/**
	 * Scans only the top level of the files directory for names starting with TEMP_FILE_PREFIX;
	 * any failure is printed and swallowed.
	 */
	public static void deleteTempFiles() {
		try {
			File dir = BaseApplication.getInstance().getFilesDir();
			if (dir.exists()) {
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().startsWith(TEMP_FILE_PREFIX)) {
						files[i].delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Streams the file through MessageDigest in 1 KB blocks and returns lowercase hex with two
	 * digits per byte, so SHA-1 gives 40 characters. An unknown algorithm name throws
	 * NoSuchAlgorithmException.
	 */
	public static String computeDigest(File file, String algorithm) throws Exception {
		StringBuilder result = new StringBuilder();
		InputStream fin = null;
		fin = new java.io.FileInputStream(file);
		byte[] buffer = new byte[1024];
		MessageDigest mdSha1 = null;
		mdSha1 = MessageDigest.getInstance(algorithm);
		int len1;
		while ((len1 = fin.read(buffer)) > 0) {
			mdSha1.update(buffer, 0, len1);
		}
		fin.close();
		if (mdSha1 != null) {
			byte[] digest = mdSha1.digest();
			for (byte element : digest) {
				// Formatter treats a negative byte as unsigned, so -1 prints as ff.
				result.append(String.format("%02x", element));
			}
		}
		return result.toString();
	}

	public static void noOp(String context, String tag) {
	}

	/**
	 * Sizes the buffer from file.length() and fills it with readFully. Returns null for a path
	 * StringUtils.isEmpty flags, for a missing file, or on any read error.
	 */
	public static byte[] readFileBytes(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return null;
		}

		File file = new File(filePath);
		if (file.exists()) {
			try {
				byte[] buffer = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				in.readFully(buffer);
				in.close();
				return buffer;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public static String readTextFile(String filePath) {
		return readTextFileWithCharset(filePath, "utf-8");
	}

	/**
	 * Allocates a CharBuffer sized from fis.available(). The read loop ends when read returns 0
	 * because the buffer is full, or -1 at end of stream. Returns null for a null path, a missing
	 * file, an unsupported encoding or an I/O error.
	 */
	public static String readTextFileWithCharset(String filePath, String encoding) {
		if (filePath == null) {
			return null;
		}

		String result = null;
		File file = new File(filePath);
		if (file.exists()) {
			FileInputStream fis = null;
			InputStreamReader isr = null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException fnf) {
				fnf.printStackTrace();
				return result;
			}

			CharBuffer cbuf = null;
			try {
				cbuf = CharBuffer.allocate(fis.available());
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return null;
			}
			try {
				isr = new InputStreamReader(fis, encoding);
				if (cbuf != null) {
					while (isr.read(cbuf) > 0) {
						// 一次可能读不满，读到缓冲区满或文件尾为止
					}
				}
				// Only the filled part, up to position(), becomes the string.
				result = new String(cbuf.array(), 0, cbuf.position());
				isr.close();
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns a raw List of String lines without line terminators. Null means the file is missing
	 * or unreadable, while an empty file gives an empty list.
	 */
	public static List readLines(String file) {
		List<String> results = null;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			results = new ArrayList<String>();
			File fileToRead = new File(file);
			if (!fileToRead.exists()) {
				return null;
			}
			fileReader = new FileReader(fileToRead);
			bufferedReader = new BufferedReader(fileReader);
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				results.add(line);
			}
		} catch (java.io.FileNotFoundException e) {
			return null;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
					fileReader = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return results;
	}

	/**
	 * Deserializes the object stored under filename in app-private storage and returns null for a
	 * missing file or any error. Because U is erased, a wrong type fails with ClassCastException
	 * where the caller uses the result, not here.
	 */
	@SuppressWarnings("unchecked")
	public static <U> U readObject(String filename) {
		U obj = null;
		ObjectInputStream oIn = null;
		try {
			if (BaseApplication.getInstance().getFileStreamPath(filename).exists()) {
				oIn = new ObjectInputStream(BaseApplication.getInstance().openFileInput(filename));
				obj = (U) oIn.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		} finally {
			try {
				if (oIn != null) {
					oIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	public static <U> U readTempObject(String filename) {
		return (U) FileUtil.readObject(TEMP_FILE_PREFIX + filename);
	}

	/**
	 * Extracts every entry under destDir and creates parent directories as needed. Each target's
	 * canonical path must start with destDir's canonical path plus a separator, so an entry named
	 * ../x throws ZipException before that entry is written.
	 */
	public static void unzipFile(File zipfile, File destDir) throws ZipException, IOException {
		OutputStream output = null;
		InputStream input = null;
		byte data[] = new byte[8192];
		int n;
		ZipFile zip = new ZipFile(zipfile);
		for (java.util.Enumeration<? extends ZipEntry> enume = zip.entries(); enume.hasMoreElements();) {
			ZipEntry entry = enume.nextElement();
			File tmp = new File(destDir.getAbsolutePath() + File.separator + entry.getName());
			if (!tmp.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
				throw new ZipException("entry outside " + destDir + ": " + entry.getName());
			}
			if (entry.isDirectory()) {
				tmp.mkdirs();
			} else {
				if (!tmp.getParentFile().exists()) {
					tmp.getParentFile().mkdirs();
				}
				output = new FileOutputStream(tmp);
				input = zip.getInputStream(entry);
				while ((n = input.read(data)) > 0) {
					output.write(data, 0, n);
				}
				output.close();
				input.close();
			}
		}

	}

	/**
	 * Synchronized so that writeObject calls in this process do not interleave. MODE_PRIVATE
	 * replaces any existing file, and an object that is not Serializable is only reported by
	 * printing its trace.
	 */
	public static synchronized <U> void writeObject(String filename, U obj) {
		ObjectOutputStream oOut = null;
		try {
			oOut = new ObjectOutputStream(BaseApplication.getInstance().openFileOutput(filename, Context.MODE_PRIVATE));
			oOut.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oOut != null) {
					oOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds the prefix so deleteTempFiles can find the file; read it back with readTempObject using
	 * the same unprefixed name.
	 */
	public static <U> void writeTempObject(String filename, U obj) {
		FileUtil.writeObject(TEMP_FILE_PREFIX + filename, obj);
	}

	/**
	 * Copies byte by byte, flushing after each one, and returns the written file's absolute path,
	 * or null on any failure.
	 */
	public String saveStreamToFile(InputStream inputStream, String fileName) {

		String path = null;

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			bis = new BufferedInputStream(inputStream);
			bos = new BufferedOutputStream(new FileOutputStream(new File(fileName)));

			int d;
			while ((d = bis.read()) != -1) {
				bos.write(d);
				bos.flush();
			}

			bis.close();
			bis = null;
			bos.close();

			File f = new File(fileName);
			if (f.exists()) {
				path = f.getAbsolutePath();
			}

		} catch (Exception e) {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e2) {

				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {

				}
			}
			e.printStackTrace();
		}

		return path;
	}

	// 复制文件
	public String copyFile(String src, String dstFolder) {

		// dstFolder is opened as the destination file itself. The method returns only that file's
		// name, not its full path, and returns null on failure.
		String path = null;

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(new File(src)));
			bos = new BufferedOutputStream(new FileOutputStream(new File(dstFolder)));

			int d;
			while ((d = bis.read()) != -1) {
				bos.write(d);
				bos.flush();
			}

			bis.close();
			bis = null;
			bos.close();

			File f = new File(dstFolder);
			if (f.exists()) {
				path = f.getName();
			}

		} catch (Exception e) {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e2) {

				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {

				}
			}
			e.printStackTrace();
		}

		return path;
	}

	/**
	 * Constructing a FileWriter creates the file or truncates it, so this leaves an empty file at
	 * logPath.
	 */
	public void clearFile(String logPath) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(logPath));
			out.write("");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extracts into a directory named after the archive with each ".zip" removed, for example
	 * /a/b.zip to /a/b. An entry whose canonical path escapes that directory aborts with false.
	 * Returns true only if at least one file entry was written, so an archive holding only
	 * directories gives false.
	 */
	public boolean unzipArchive(String sourceZip) {

		boolean br = false;
		try {

			ZipInputStream zin = new ZipInputStream(new FileInputStream(sourceZip));
			ZipEntry entry = null;

			while ((entry = zin.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					File dirs = new File(sourceZip.replace(".zip", ""), entry.getName());
					if (!dirs.exists() && !dirs.mkdirs()) { // 建立存放解析出来文件的目录
						zin.close();
						return false;
					}
					zin.closeEntry();
				}
				if (entry.isDirectory()) { // 如果entry中的是目录则执行continue
					continue;
				}
				File zipentryfile = new File(entry.getName());
				String zoutfile = sourceZip.replace(".zip", "");
				File zOutFile = new File(zoutfile);
				if (!zOutFile.exists())
					zOutFile.mkdir();
				if (!new File(zOutFile, zipentryfile.getPath()).getCanonicalPath().startsWith(zOutFile.getCanonicalPath() + File.separator)) {
					zin.close();
					return false;
				}
				FileOutputStream out = new FileOutputStream(zoutfile + "/" + zipentryfile.getPath());
				DataOutputStream dataout = new DataOutputStream(out);
				int len = 0;
				byte[] buffer = new byte[1024];
				while ((len = zin.read(buffer)) != -1) {
					dataout.write(buffer, 0, len);
				}
				dataout.close();
				out.close();
				zin.closeEntry();
				br = true;
			}
		} catch (Exception e) {
			br = false;
			e.printStackTrace();
		}

		return br;

	}

	/**
	 * @param filePath
	 *            文件路径
	 * @param line
	 *            要写入的行
	 */
	public void appendLine(String filePath, String line, boolean writeNewFile) {
		// A missing file is first created through clearFile, then seek to its length makes the
		// write an append. writeBytes keeps only the low byte of each char.
		if (!new File(filePath).exists()) {
			clearFile(filePath);
		}
		try {
			RandomAccessFile file = new RandomAccessFile(filePath, "rw");
			file.seek(file.length());
			if (writeNewFile)
				line = new String(line.getBytes(""), "ISO-8859-1");
			file.writeBytes(line + "\n");
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes path/resultfilename as a ZIP holding a single entry named after the source file's
	 * last path component. Returns true only when all streams closed without error.
	 */
	public boolean zipFile(String filePath, String path, String resultfilename) {

		boolean br = false;

		FileInputStream in = null;
		FileOutputStream fout = null;
		ZipOutputStream zout = null;

		try {

			in = new FileInputStream(filePath);
			fout = new FileOutputStream(path + "/" + resultfilename);
			zout = new ZipOutputStream(fout);

			File f = new File(filePath);
			zout.putNextEntry(new ZipEntry(f.getName()));

			byte[] buffer = new byte[512];
			int realLength = -1;
			while ((realLength = in.read(buffer)) != -1) {
				zout.write(buffer, 0, realLength);
			}

			zout.close();
			zout = null;
			fout.close();
			fout = null;
			in.close();
			in = null;
			br = true;

		} catch (Exception e) {
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (Exception e1) {

				}
			}
			if (fout != null) {
				try {
					fout.close();
					fout = null;
				} catch (Exception e1) {

				}
			}
			if (zout != null) {
				try {
					zout.close();
					zout = null;
				} catch (Exception e1) {

				}
			}
			e.printStackTrace();

		}

		return br;

	}

}
