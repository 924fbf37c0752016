package mata.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * File helpers shared by the crawler and the plug-in. Paths are passed as the callers build them.
 */
public class FileManager {

	// Writes the content and a line break; failures are printed, not thrown.
	public void fileWriter(String path, String content, boolean append) {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8)) {
			writer.write(content + System.lineSeparator());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createDir(String path) {
		new File(path).mkdirs();
	}

	public void deleteFile(String path) {
		new File(path).delete();
	}

	// The folder that holds the running jar, or the classes folder itself when run from one.
	public String getExecuteFileLoc() {
		String location = FileManager.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		File file = new File(URLDecoder.decode(location, StandardCharsets.UTF_8));
		return (file.isDirectory() ? file : file.getParentFile()).getAbsolutePath();
	}

	public ArrayList<String> listFile(String dir) {
		ArrayList<String> names = new ArrayList<String>();
		for (File file : new File(dir).listFiles(File::isFile)) {
			names.add(file.getName());
		}
		return names;
	}
}
