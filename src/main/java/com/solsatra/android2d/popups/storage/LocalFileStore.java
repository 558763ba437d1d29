package com.solsatra.android2d.popups.storage;

import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android2d.popups.PopUps;
import com.solsatra.android2d.popups.StorageStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Deprecated
public class LocalFileStore {
	public static String getBasePath() {
		return AppPaths.getContext().getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * The result is the decimal absolute hash code, so equal strings always give the same name.
	 * Integer.MIN_VALUE stays negative under Math.abs, so that hash keeps its minus sign.
	 */
	public static String hashName(String s) {
		return String.valueOf(Math.abs(s.hashCode()));
	}

	/**
	 * True only if index.html exists in popup_lib_wd/<hash of s> under the base path.
	 */
	public static boolean hasPopupIndex(String s) {
		if (new File((getBasePath() + buildHashedPath("popup_lib_wd", s)) + "/index.html").exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Extracts archiveName, found in folder under the base path, into that same directory.
	 * Returns true only if every entry was written, and only then deletes the archive. Any
	 * IOException, including an entry that resolves outside the directory, makes it return false.
	 */
	public static boolean unzip(String folder, String archiveName) {
		boolean unzipped;
		String folderPath;
		unzipped = false;
		folderPath = getBasePath() + folder + "/";
		try {
			FileInputStream fileinputstream = new FileInputStream(folderPath + archiveName);
			ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(fileinputstream));

			byte buffer[] = new byte[1024];

			ZipEntry ze;
			FileOutputStream os;

			while ((ze = zipinputstream.getNextEntry()) != null) {
				int count;
				String filename = ze.getName();
				File target = resolveEntry(folderPath, filename);
				if(ze.isDirectory()) {
					target.mkdirs();
					continue;
				}

				target.getParentFile().mkdirs();
				os = new FileOutputStream(target);
				// Partial reads are written with their exact count, so the buffer size does not
				// limit entry size.
				while ((count = zipinputstream.read(buffer)) != -1)
				{
					os.write(buffer, 0, count);
				}
				os.close();
				zipinputstream.closeEntry();
			}

			zipinputstream.close();
			// the archive is removed once it has been extracted
			new File(folderPath + archiveName).delete();
			unzipped = true;
		} catch (IOException e) {
			PopUps.reportFailure();
			StorageStatus status = StorageStatus.E_UNZIP_FAILED;
		}
		return unzipped;
	}

	/**
	 * Canonical paths resolve "../" segments, so an entry may only land in the base directory or
	 * below it. The separator check stops a sibling such as "/base2" from passing as "/base".
	 */
	private static File resolveEntry(String base, String name) throws IOException {
		File baseDir = new File(base);
		File target = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside of target directory: " + name);
		}
		return target;
	}

	/**
	 * Creates the folder if needed, then replaces the file with content. A true result means no
	 * IOException was thrown, and the result of a delete is ignored.
	 */
	public static boolean writeFile(String folder, String fileName, String content) {
		boolean written = false;
		try {
			File dir = new File(getBasePath() + folder);
			if(!dir.exists())
				dir.mkdirs();

			File file = new File(dir, fileName);
			// a null content deletes the file
			if(content != null){
				FileWriter fw = new FileWriter(file, false);
				fw.write(content);
				fw.flush();
				fw.close();
			}else{
				file.delete();
			}
			written = true;
		} catch (IOException e) {
			// failure is reported through the return value
		}
		return written;
	}

	/**
	 * For example, buildHashedPath("popup_lib_wd", "abc") gives "popup_lib_wd/96354".
	 */
	public static String buildHashedPath(String folder, String name) {
		return folder + "/" + hashName(name);
	}

	/**
	 * Returns "" for an empty file and null if the file is missing or cannot be read. The folder
	 * is created even when the read fails.
	 */
	public static String readFile(String folder, String fileName) {
		String content = "";
		try{
			File filedir = new File(getBasePath() + folder);
			filedir.mkdirs();
			File file = new File(filedir, fileName); 
			FileReader fr = new FileReader(file);
			
			char read[] = new char[1024];
			int end;
			while((end = fr.read(read)) != -1)
			{
				// A short read keeps only the first end chars, because the rest of the buffer
				// still holds the previous chunk.
				if (end == 1024){
					content += new String(read);
				}else{
					content += new String(read).substring(0, end);
				}
			}	
			fr.close();
			return content;
		}catch (FileNotFoundException e) {
		}catch (IOException e) {
		}
		return null;
	}
}
