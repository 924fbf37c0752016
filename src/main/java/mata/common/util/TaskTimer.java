/*
 * Runs as a timer task that rereads the properties file at MainCrawler.fileStart and holds its
 * "startcrawl" value in the static start field. On its first successful read it caches the pid
 * property in MainCrawler.pidString. When "startcrawl" equals "stop", it logs, sets fromTimer,
 * clears the stored pid and hands a taskkill command for the cached pid to SystemControl.runExec.
 */
package mata.common.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.TimerTask;

import mata.main.crawl.MainCrawler;

public class TaskTimer extends TimerTask{
	public String fileStart = MainCrawler.fileStart;
	public static String start = "start";
	public static boolean fromTimer = false;
	@Override
	public void run() {
		try {
			FileInputStream in = new FileInputStream(fileStart);
			Properties prop = new Properties();
			prop.load(in);
			in.close();
			start = prop.getProperty("startcrawl");
			// The pid is read only while pidString is empty, and only the text before "@" is kept,
			// so "1234@host" becomes "1234".
			if(MainCrawler.pidString.length()<1) {
				MainCrawler.pidString = prop.getProperty("pid");
				String[] pidStrings = MainCrawler.pidString.split("@");
				MainCrawler.pidString = pidStrings[0];
				System.out.println("first time get PID : "+MainCrawler.pidString);
			}
			if(start.equals("stop")) {
				FileManager fm = new FileManager();
				fm.fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - TYRING TO SHUTDOWN", true);
				fromTimer = true;
				// All loaded properties are written back, with pid blanked, before the kill
				// command runs.
				FileOutputStream out = new FileOutputStream(fileStart);
				prop.setProperty("pid", "");
				prop.store(out, null);
				out.close();
				fm.fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - CRAWLER STOPED", true);
				new SystemControl().runExec("taskkill /PID "+MainCrawler.pidString+" /F");				
			}
		} catch (Exception e) {
			// Any failure lands here, including a missing file, or a missing "startcrawl" key,
			// which makes start null and the equals call throw.
			new FileManager().fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - ERROR STOPPING CRAWLER", true);
			e.printStackTrace();
		}
	}
}
