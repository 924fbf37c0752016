/*
 * Handles each fetched document in a prefetch plugin by parsing new forum pages into text files.
 * For every document it sets MainCrawler's static folder fields itself, derives a domain and a
 * file-safe name from the URL, and logs the URL. It runs ForumCrawlerParser and appends the URL to
 * the crawled lists only when no output file with that name exists yet. It always returns false.
 */
package mata.plugin.wca;

import com.ibm.es.wc.pi.PrefetchPlugin;
import com.ibm.es.wc.pi.PrefetchPluginArg;
import com.ibm.es.wc.pi.PrefetchPluginArg1;

import java.io.File;

import mata.common.util.FileManager;
import mata.common.util.SystemControl;
import mata.forum.crawl.ForumCrawlerParser;
import mata.main.crawl.MainCrawler;

public class CrawlerPlugin implements PrefetchPlugin
{	   
	@Override
	public boolean init() 
	{
		return true;
	}

	@Override
	public boolean release() 
	{
		return true;
	}

	@Override
	public boolean processDocument(PrefetchPluginArg[] args) 
	{
		PrefetchPluginArg1 arg = (PrefetchPluginArg1)args[0];
        FileManager fm = new FileManager();
        // MainCrawler.main may not have run in this process, so the shared folder fields are set
        // here before they are used.
        MainCrawler.currentFolder = fm.getExecuteFileLoc();
        String curFolder = MainCrawler.currentFolder;
        try
        {
	        fm.deleteFile(curFolder+"\\urlrecentlycrawled.txt");
        }
        catch(Exception e)
        {
	        fm = new FileManager();
	        fm.fileWriter(MainCrawler.currentFolder+"\\log.txt", 
	        	SystemControl.getCurrentTime()+" - ERROR DELETING FILE", 
	        	true);
        }
	    MainCrawler.out = curFolder+"\\outputcrawler";
        String url = arg.getURL();
        url = url.replaceAll(":(80|8080|443)\\b", "");
        String domain = arg.getURL();
        domain = domain.replaceAll("^[^:/]*://|[:/].*", "");
        /* begin, config file location */
        String forumconfigloc = curFolder + "\\forumconfig.xml";
    	/* end */    	
    	/* begin output file name */
        String writeId = url.replaceAll("\\?","-");
    	writeId = writeId.replaceAll("/","-");
		writeId = writeId.replaceAll(":","");
    	writeId = writeId.replaceAll("\\*","");
    	writeId = writeId.replaceAll("\\|","");
    	writeId = writeId.replaceAll("<","");
    	writeId = writeId.replaceAll(">","");
    	writeId = writeId.replaceAll("\"","");
    	String outputFolder = MainCrawler.out + "\\Forum\\"+domain;
    	fm.createDir(outputFolder);
		// log the crawled url
		fm.fileWriter(MainCrawler.out + "\\Forum\\crawled.txt", 
			url +" crawled!", 
			true);
    	/* end output file name */
		String outputFinal = outputFolder+"\\"+domain+"_"+writeId+".txt";
		System.out.println(url+" crawled!");
        // A URL whose output file already exists is only logged and is not parsed again.
        if(!new File(outputFinal).exists())
        {
	        // ready for forum parse
	        ForumCrawlerParser fcp = new ForumCrawlerParser(url, forumconfigloc);
	        fcp.processContent(url,domain,outputFolder);
	        // write to file
	        fm.fileWriter(curFolder+"\\urlcrawled.txt", 
	        	url, 
	        	true);
	        fm.fileWriter(curFolder+"\\urlrecentlycrawled.txt", 
		    	url, 
		    	true);
        }        
		// The result is false whether or not the page was parsed.
		return false;
	}

}
