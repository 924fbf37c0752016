package mata.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemControl {

	// The time stamp of every log line.
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public void runExec(String command) throws Exception {
		Runtime.getRuntime().exec(command);
	}
}
