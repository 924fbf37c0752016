/*
 * Runs one crawl from settings in configrun.cfg beside the executable and afterwards launches a
 * separate control program unless the timer flag says otherwise. main first records every file
 * already under the output folder and resolves the parser config location from the seed URL's
 * registrable domain, then builds a crawler4j controller and starts BasicCrawler threads without
 * blocking, polling once a second until they finish. The public static fields are the state shared
 * with other classes, which read them during the crawl. currentFolder must be set before
 * checkIfIsOnList runs, because that method builds its lookup path from it.
 */
package mata.main.crawl;

import com.google.common.net.InternetDomainName;

import edu.uci.ics.crawler4j.crawler.CrawlConfig;
import edu.uci.ics.crawler4j.crawler.CrawlController;
import edu.uci.ics.crawler4j.crawler.authentication.AuthInfo;
import edu.uci.ics.crawler4j.crawler.authentication.FormAuthInfo;
import edu.uci.ics.crawler4j.fetcher.PageFetcher;
import edu.uci.ics.crawler4j.robotstxt.RobotstxtConfig;
import edu.uci.ics.crawler4j.robotstxt.RobotstxtServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mata.cax.indexer.Post;
import mata.common.util.FileManager;
import mata.common.util.SystemControl;
import mata.common.util.TaskTimer;
import mata.forum.crawl.BasicCrawler;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class MainCrawler
{
    /**
     * Replaced in main by the outputcrawler folder under currentFolder; CrawlerPlugin also assigns
     * it directly.
     */
    public static String out = "c:\\test\\output";  
    public static String linktofollow = "";
    public static String linktoforbid = "";
    public static String fileStart = "d:\\start.cfg";
    public static CrawlController controller = null;
    public static String currentFolder = "";
    public static String forumconfigloc = "";
    public static String newsconfigloc = "";
    public static String tagconfigloc = "";
    public static String keyword = "";    
    public static String jsEnable = "";
    /**
     * Filled in main with every file found anywhere under out before the crawl starts.
     */
    public static ArrayList<File> existFile = new ArrayList<File>();
    public static String pidString = "";
    public static String basicUsername  = "";
    public static String basicPassword  = "";
    public static String usernameAttribute = "";
    public static String passwordAttribute = "";
    /**
     * Empty when progressive is "true", missing or malformed; otherwise a string that begins with
     * the yyyy-MM-dd pattern checked in main.
     */
    public static String limitDate= "";
    /**
     * Written as a side effect of checkIfIsOnList, which sets it to the seed host's top private
     * domain.
     */
    public static String domainUrl = "";
    
    public static void main(String[] args) throws Exception
    {
    	String url = "http://www.kaskus.co.id/forum/21/the-lounge";
        String fileConfig = "D:\\configcrawler.cfg";              
        FileManager fm = new FileManager();
        // Reset so that calling main again in the same JVM does not add the same files twice.
        existFile = new ArrayList<File>();
        currentFolder = fm.getExecuteFileLoc();
        out = currentFolder + "\\outputcrawler";
        // collect the files crawled so far
        try
        {
        	if(new File(out).exists())
        	{
        		System.out.println("generate all crawled files");
            	// Passing TrueFileFilter as both the file and the directory filter makes the
            	// listing recurse into every subfolder.
            	Collection<File> files = FileUtils.listFiles(
            		new File(out),
            		TrueFileFilter.INSTANCE,
            		TrueFileFilter.INSTANCE);
            	existFile.addAll(files);
        	}
        	else
        	{
        		System.out.println("first time crawling");
        	}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        fileConfig = currentFolder+"\\configrun.cfg";
        fileStart = currentFolder+"\\start.cfg";
        boolean robotEnable = false;
        try
	    {
	        // Clears the list of URLs from the previous run; CrawlerPlugin appends to this file
	        // for each newly parsed page.
	        fm.deleteFile(currentFolder+"\\urlrecentlycrawled.txt");
	    }
	    catch(Exception e)
	    {
	        fm = new FileManager();
	        fm.fileWriter(currentFolder+"\\log.txt", 
	        	SystemControl.getCurrentTime()+" - ERROR DELETING FILE", 
	        	true);
	    }
        
        Properties prop = new Properties();
        // A missing configuration file throws out of main before anything is started.
        FileInputStream in = new FileInputStream(fileConfig);
        prop.load(in);
        in.close();
        url = prop.getProperty("url");
        linktofollow = prop.getProperty("linktofollow");
        linktoforbid = prop.getProperty("linktoforbid");        
        String thread = prop.getProperty("thread");
        String userAgentName = prop.getProperty("useragent");
        keyword = prop.getProperty("keyword");
        jsEnable = prop.getProperty("javascript");
        // depthlink must parse as an integer, or main ends with NumberFormatException.
        int depthCrawl = Integer.parseInt(prop.getProperty("depthlink"));
        basicUsername = prop.getProperty("basicUsername");
        basicPassword = prop.getProperty("basicPassword");
        usernameAttribute = prop.getProperty("usernameAttribute");
        passwordAttribute = prop.getProperty("passwordAttribute");
        try
        {
        	// Three cases: "true" gives no limit, "false" gives today, and any other value must
        	// look like yyyy-MM-dd. A missing property makes equalsIgnoreCase throw
        	// NullPointerException, and the catch below turns that into no limit.
        	String progressive = prop.getProperty("progressive");
	        if(progressive.equalsIgnoreCase("true"))
	        {
	        	System.out.println("no progressive, default true");
	        	limitDate = "";
	        }
	        else if(progressive.equalsIgnoreCase("false"))
	        {
	        	// date to today
	            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	            java.util.Date date = new java.util.Date();
	            // set to today
            	limitDate = dateFormat.format(date);
            	System.out.println("today as limit crawl date : "+limitDate);
	        }
	        else
	        {
            	limitDate = prop.getProperty("progressive");
            	// validate the date format, 
            	Pattern p = Pattern.compile("^[0-9]{4}-[0-1]{1}[0-9]{1}-[0-3]{1}[0-9]{1}");
            	Matcher m = p.matcher(limitDate);
             	if(m.find() == false)
             	{
             		limitDate = "";
             	}
             	else
             	{
             		System.out.println("limit crawl date : "+limitDate);
             	}
	        }
        }
        catch(Exception e)
        {
        	System.out.println("no progressive, default true");
        	limitDate = "";
        }
        
        /**
		 * check if the url is on the list or not
		 * if yes, get the config, if not use the default config
		 */
        if(checkIfIsOnList(url))
        {
        	System.out.println("using list config : "+domainUrl);
        	forumconfigloc = currentFolder + "\\"+domainUrl;
        	newsconfigloc = currentFolder + "\\"+domainUrl;
        }
        else
        {
        	System.out.println("url is not on the list, using custom config");
	        forumconfigloc = currentFolder + "\\forumconfig.xml";
	    	newsconfigloc = currentFolder + "\\newsconfig.xml";
        }
        
        // The runtime name usually has the form pid@hostname, and the whole string is stored.
        String pid = ManagementFactory.getRuntimeMXBean().getName();
        // Overwrites start.cfg instead of appending to it, so it holds only the current run's
        // marker and pid.
        fm.fileWriter(fileStart, "startcrawl=start\r\npid="+pid, false);
    	String crawlStorageFolder = out;
    	int numberOfCrawlers = Integer.parseInt(thread);    	
        CrawlConfig config = new CrawlConfig();
        config.setCrawlStorageFolder(crawlStorageFolder);
        config.setUserAgentString(userAgentName);
        config.setPolitenessDelay(1000);
        config.setMaxDepthOfCrawling(depthCrawl);
        config.setMaxPagesToFetch(10000);
        // Form login is added only when both credentials have at least two characters; it posts to
        // the seed URL using the configured field names.
        if(basicUsername.length()>1 && basicPassword.length()>1)
        {
	        AuthInfo authInfo = new FormAuthInfo(basicUsername, basicPassword, url, usernameAttribute, passwordAttribute);
	        config.addAuthInfo(authInfo);
        }
        // With resumable crawling off, each run starts with an empty frontier instead of
        // continuing the previous one.
        config.setResumableCrawling(false);
        PageFetcher pageFetcher = new PageFetcher(config);
        RobotstxtConfig robotstxtConfig = new RobotstxtConfig();
        // robotEnable is always false here, so robots.txt rules are not consulted.
        robotstxtConfig.setEnabled(robotEnable);
        robotstxtConfig.setUserAgentName(userAgentName);
        RobotstxtServer robotstxtServer = new RobotstxtServer(robotstxtConfig, pageFetcher);
        controller = new CrawlController(config, pageFetcher, robotstxtServer);
        TaskTimer timerTask = new TaskTimer();
        // A daemon timer does not keep the JVM alive; TaskTimer runs immediately and then every
        // 3000 ms.
        Timer timer = new Timer(true);
        timer.scheduleAtFixedRate(timerTask, 0, 3000);
        controller.addSeed(url);
        fm = new FileManager();
        fm.fileWriter(currentFolder+"\\log.txt", 
        	SystemControl.getCurrentTime()+" - CRAWLER STARTED", 
        	true);
        // Pending posts are handled before crawling begins, and a failure is only logged so that
        // the crawl still starts.
        try
        {
	    	// process the pending posts
	        new Post().runPendingFile();
        }
        catch(Exception e)
        {
	        fm = new FileManager();
	        fm.fileWriter(currentFolder+"\\log.txt", 
	        	SystemControl.getCurrentTime()+" - ERROR CODE : "+e.getMessage(), 
	        	true);
        }
        // Returns at once; the loop below waits by polling isFinished.
        controller.startNonBlocking(BasicCrawler.class, numberOfCrawlers);
        
        while(true)
        {
        	if(controller.isFinished())
        	{
        		// process the pending posts left after crawling
        		try
        		{
        			// Failures in this second pass are ignored, so the restart step below still
        			// runs.
        			new Post().runPendingFile();
        		}
        		catch (Exception e) 
        		{					
				}
        		// Launching the control program depends only on TaskTimer.fromTimer.
        		if(!TaskTimer.fromTimer)
        		{
		            /** create the bat execution file **/
		            fm.fileWriter(currentFolder+"\\CrawlControl.bat", 
		            	"java -jar \""+currentFolder+"\\CrawlControl.jar\""+"\r\nexit\r\n", 
		            	false);
		            /** run crawl control **/
		            fm = new FileManager();
		            fm.fileWriter(currentFolder+"\\log.txt", 
		            	SystemControl.getCurrentTime()+" - CRAWLER RE-STARTING", 
		            	true);
		            // start /min opens a separate minimized window, so main returns without
		            // waiting for it; its first quoted argument is the window title.
		            Runtime.getRuntime().exec(new String[]{"cmd", "/c", "start", "\"\"", "/min", currentFolder+"\\CrawlControl.bat"});
        		}
	            // Leaving the loop lets main return once the crawl has finished.
	            break;
        	}
        	Thread.sleep(1000);
			
		}        
        
    }

	/**
	 * Reduces the URL's host to its registrable domain, so "forum.example.co.uk" becomes
	 * "example.co.uk", and then checks whether a file or folder with that name exists in
	 * currentFolder. A malformed URL throws MalformedURLException. An IP host throws
	 * IllegalArgumentException, and a host not under a public suffix throws IllegalStateException.
	 */
	private static boolean checkIfIsOnList(String url) throws Exception
	{
		URL uri = new URL(url);
	    domainUrl = uri.getHost();
		domainUrl = InternetDomainName.from(domainUrl).topPrivateDomain().name();
		if(new File(currentFolder+"\\"+domainUrl).exists())
		{
			return true;
		}
		return false;
	}
    
}
