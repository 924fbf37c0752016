/*
 * Fetches one forum thread page and writes each matching post as its own XML file, which is then
 * handed to the Post indexer. The constructor loads the page into doc, picks a per-domain XML
 * config and builds the ordered field list in the static elementToWrites, so it must run before
 * processContent. processContent calls the getters, each of which reads an xpath and a replace
 * regex for its field from the config, selects blocks in doc and returns one string per block;
 * posts are then paired across those lists by index. Files go into a dated folder under outputdir,
 * and MainCrawler.existFile records every path already produced so that path is not written again.
 */
package mata.forum.crawl;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mata.cax.indexer.Post;
import mata.common.util.FileManager;
import mata.common.util.Formatter;
import mata.common.util.SystemControl;
import mata.common.util.XmlParser;
import mata.html.parser.HtmlUnitParser;
import mata.html.parser.JsoupParser;
import mata.lingpipe.classifier.PolarityBasic;
import mata.main.crawl.MainCrawler;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ForumCrawlerParser {
	
	/**
	 * Parsed thread page, set once by the constructor; when it is null, processContent skips all
	 * parsing and writes nothing.
	 */
	public Document doc=null;
	public JsoupParser jp=null;
	public FileManager fm=null;
	
	String outputChildDir =null;
	public String outputdir = "";
	public static String booleanmanual="true";
	
	public String crawlname ="";
	
	public Properties prop=null;
	public Properties propTag=null;
	
	/**
	 * Static, so it is shared by every instance, and each constructor clears and refills it;
	 * building a second parser changes the field list that the getters of an earlier one read.
	 */
	public static ArrayList<String> elementToWrites = null;
	
	/**
	 * Config fields outside the nine fixed names, sorted ascending; each yields one value list
	 * whose entries are appended after the fixed values in every output file.
	 */
	public ArrayList<String> customProperties = null;
	public ArrayList<String> defaultProperties = null;
	
	public XmlParser xmlparse = null;
	
	/**
	 * Classifier model path, built from MainCrawler.currentFolder when the instance is created and
	 * passed to PolarityBasic by getGender.
	 */
	public String modeldatLoc = MainCrawler.currentFolder+ "\\model.dat";
	
	String domainUrl = "";
	
	/**
	 * Loads the page first and resolves the config second; the page can load even when config
	 * resolution fails.
	 */
	public ForumCrawlerParser(String url, String cfgFile)
	{
		fm = new FileManager();
		jp = new JsoupParser();
		
		// When JavaScript is off or unset, the URL goes straight to the Jsoup wrapper; otherwise
		// HtmlUnit renders the page and the resulting XML markup is parsed. The true flag is used
		// where a URL is passed, false where markup is passed.
		if(MainCrawler.jsEnable.equalsIgnoreCase("false") || MainCrawler.jsEnable.length()<1)
			doc = jp.getDoc(url, true);
		else{
			HtmlUnitParser hp= new HtmlUnitParser();
				
				// The finally block closes the HtmlUnit client even when getPage throws, though
				// the exception still leaves the constructor.
				try{
				String page = hp.getPage(url).asXml();
				doc = jp.getDoc(page, false);
				}finally{
				hp.closeClient();
				}
		}
		
		// If the URL is malformed or the config lookup fails, the stack trace is printed and the
		// path as passed is used as the config.
		try {
			cfgFile = getCfgFile(cfgFile, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		elementToWrites = new ArrayList<String>();
    	customProperties = new ArrayList<String>();
    	defaultProperties = new ArrayList<String>();
		
    	xmlparse = new XmlParser(cfgFile);

	    // These three values come from the crawl rather than the page, so they are added before
	    // the tags read from the config.
	    elementToWrites.add("url");
	    elementToWrites.add("datecrawler");
	    elementToWrites.add("gender");
	    
	    elementToWrites.addAll(xmlparse.xmlReadFirstTag());
	    

	    // Fields are split into the nine fixed names and everything else, so the fixed ones always
	    // come first in the same order.
	    for(String element: elementToWrites){
	    	if(element.equals("source") || element.equals("gender") || element.equals("url") || element.equals("header") || element.equals("user") || element.equals("date") || element.equals("body") || element.equals("datecrawler") || element.equals("id")){
	    		defaultProperties.add(element);
	    	}else{
	    		customProperties.add(element);
	    	}
	    }
	    
	    // Reverse order of the nine fixed names is user, url, source, id, header, gender,
	    // datecrawler, date, body ("date" sorts before "datecrawler" as its prefix).
	    // processContent fills valueToWrite in exactly that order when all nine are present.
	    Collections.sort(defaultProperties, Collections.reverseOrder());
	    Collections.sort(customProperties);
	    
	    elementToWrites.clear();
	    
	    elementToWrites.addAll(defaultProperties);
	    elementToWrites.addAll(customProperties);
		
	}
	
	/**
	 * Returns cfgfile unchanged when it is not a directory. For a directory, it takes the first
	 * listed file whose name contains the domain, ignoring case, e.g. "example.com.xml" for
	 * "example.com"; otherwise it falls back to default_config.xml there. Listing order decides
	 * between several matching files.
	 */
	private String getCfgFile(String cfgfile, String url) throws Exception{
		
		URL uri = new URL(url);
		domainUrl = uri.getHost();
		domainUrl = domainUrl.replace("www.", "");
		
		String finalCfgFile = cfgfile;
		
		if(new File(cfgfile).isDirectory()){
			
			ArrayList<String> listConfig = fm.listFile(cfgfile);
			
			String configFileTmp = cfgfile+"\\default_config.xml";
			
			for(String config : listConfig){
				if(config.toLowerCase().contains(domainUrl.toLowerCase())){
					configFileTmp = cfgfile+"\\"+config;
					break;
				}
			}
			
			finalCfgFile = configFileTmp;
			
			return finalCfgFile;
		}else{
			return finalCfgFile;
		}
		
	}
	
	
	/**
	 * Returns the path of the last output file built for a matching post, or null when doc is
	 * null, no post matches, or the id count fits none of the other lists. The domainUrl parameter
	 * hides the field of the same name and also becomes crawlname and the file name prefix.
	 */
	public String processContent(String url, String domainUrl, String outputFolder)
    {
        boolean match = true;
        String content = null;
        String output = null;
        
        outputdir = outputFolder;
        crawlname = domainUrl;
        
        boolean printCrawled = false;
        
        // One list per custom property, in customProperties order; entry i of each list is read as
        // the value for post i.
        ArrayList<ArrayList<String>> customs = new ArrayList<ArrayList<String>>();
        
        if(doc!=null)
        {
            String header = getHeader();
            ArrayList<String> contents = getPostContents();            
            ArrayList<String> users = getUsers();            
            ArrayList<String> postIDs = getPostID();            
            ArrayList<String> postDates = getPostDate();
            
            ArrayList<String> customTags = new ArrayList<String>();
            
            if(customProperties.size()>0){
            	for(String customProp:customProperties){
            		
            		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
            		// The config supplies index-aligned "node" and "value" lists for the property,
            		// which getCustomElements turns into a selector and a replace regex.
            		map = xmlparse.getLastChildElement(customProp);
            		
            		customTags = getCustomElements(map);
            		
            		customs.add(customTags);
            	}
            }
            
            // give up on the page when the post ids line up with none of the other lists
            if(postIDs.size()==contents.size() || postIDs.size()==users.size() || postIDs.size()==postDates.size())
            {
            	
            	boolean reachable = true;
            	
                // Each post is lowercased and the keyword matched ignoring case. An empty keyword
                // matches every post. Posts past the last body are not written.
                Pattern p = Pattern.compile(MainCrawler.keyword, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                for(int i=0;i<postIDs.size() && i<contents.size();i++)
                {  
                	
                	// The original content is what gets written; only the lowercase copy on the
                	// next line is used for matching.
                	content = contents.get(i);   
                	Matcher m = p.matcher(content.toLowerCase());
                	
                    	if( (m.find()) && match)
                        {
                            ArrayList<String> valueToWrite = new ArrayList<String>();
                            String postId = postIDs.get(i);
                            
                            // Runs for every matching post, so the dated folder always exists and
                            // outputChildDir is set before the path below is built.
                            preparingWrite();
                            
                            // Path shape: outputdir\yyyy-MM-dd\domain_postId.txt, e.g.
                            // "example.com_123.txt" for post id 123.
                            output = outputChildDir+"\\"+domainUrl+"_"+postId+".txt";
                            
                            // fileExist registers the path before any writing, so a post that
                            // later fails or is skipped by the date limit is still treated as
                            // already produced.
                            if(!fileExist(MainCrawler.existFile,output))
                            {   
                            	System.out.println("from proccess content : "+output);
                            	if(match)
                            	{
                            		try{
                            			// When there are fewer users (or dates) than bodies, get
                            			// throws here, the catch below logs the error and this
                            			// post gets no file.
                            			String username = users.get(i).toLowerCase();

                                        // Values are added in the order of the sorted fixed
                                        // fields: user, url, source, id, header, gender,
                                        // datecrawler, date, body.
                                        valueToWrite.add(username);
                                        valueToWrite.add(url);
                                        valueToWrite.add(domainUrl);
                                        valueToWrite.add(url+"#"+postId);
                                        valueToWrite.add(header);
                                        valueToWrite.add(getGender(username));
                                        valueToWrite.add(dateCrawler());
                                        valueToWrite.add(postDates.get(i));
                                        valueToWrite.add(content);
                                        
                                        Formatter format = new Formatter();
                                        String limitdate = MainCrawler.limitDate;
                                        // A limit of one character or fewer disables the check.
                                        // Otherwise the limit is converted to the same ISO form as
                                        // post dates, and a post dated on or before it is skipped;
                                        // continue also skips the crawled-URL log lines further
                                        // down. If either date fails to parse, the trace is
                                        // printed and the post is kept.
                                        if(limitdate.length()>1){
                                        	limitdate = format.dateFormat(format.dateConverter(limitdate), "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss'Z'");
	                                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	                                        Date datelimitdate = null;
	                                        Date currentdate = null;
	                                        try {
	                                        	datelimitdate = formatter.parse(limitdate);
	                                        	currentdate = formatter.parse(postDates.get(i));
	                                        	if(!currentdate.after(datelimitdate))
	                                        	{
	                                        		System.out.println("found old doc, skiping");
	                                        		continue;
	                                        	}
	                                        } catch (ParseException e) {
	                                        	e.printStackTrace();
	                                        }
                                        }                                        
                                        
                                        // Appends post i's value from every custom list; a list
                                        // shorter than i+1 throws and the post is logged as an
                                        // error.
                                        if(customProperties.size()>0){
                                        	for(ArrayList<String> list : customs){
                                        		valueToWrite.add(Formatter.normalizeToXML(list.get(i)));
                                        	}
                                        }

                                        // The file is written first and only then pushed to the
                                        // index; when the push fails the file stays on disk and
                                        // the failure is recorded in log.txt.
                                        XmlWriter writer = new XmlWriter(output);
                                        writer.xmlWriter(valueToWrite);
                                        printCrawled = true;
                                        
                                        if(new File(output).exists() && reachable){
                                        	try{
                                        		
                                        		new Post().run(output);											
                                        		
                                        	}catch(Exception e){
                                        		new FileManager().fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - FAILED TO PUSH TO SOLR, SERVER DEAD. PUT IN LIST  - FILE : "+output, true);
												new FileManager().fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - ERROR CODE : "+e.getMessage(), true);
                                        	}
                                        }
                                        
                                    }catch(Exception e){
                                    	System.out.println(e.getLocalizedMessage());
                                    	new FileManager().fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - ERROR CODE : "+e.getMessage(), true);
                                        e.printStackTrace();
                                    }
                                    // Appended once for each post that reaches this point, whether
                                    // or not its file was written.
                                    fm.fileWriter(MainCrawler.currentFolder+"\\urlcrawled.txt", SystemControl.getCurrentTime()+" - "+url, true);
                                    fm.fileWriter(MainCrawler.currentFolder+"\\urlrecentlycrawled.txt", SystemControl.getCurrentTime()+" - "+url, true);
                                }
                            }
                        }
                    } 
                }
            else
            {
                return null;
            }
            }
        
        // One final log entry per page, made only when a file was written and the last built path
        // exists.
        if(printCrawled && new File(output).exists())
        {
        	System.out.println(url+" crawled!");
        	fm.fileWriter(MainCrawler.currentFolder+"\\urlcrawled.txt", SystemControl.getCurrentTime()+" - "+url, true);
        	fm.fileWriter(MainCrawler.currentFolder+"\\urlrecentlycrawled.txt", SystemControl.getCurrentTime()+" - "+url, true);
        }
        
        return output;
    }
	
	
	/**
	 * Creates outputdir and today's dash-dated child folder if they are missing, and stores the
	 * child path in outputChildDir for processContent.
	 */
	public void preparingWrite()
	{
		String dateDir = getCurrentDateDash();
        File dir = new File(outputdir);
        outputChildDir = outputdir+"\\"+dateDir;
        File childDir = new File(outputChildDir);
        if(!dir.isDirectory()) dir.mkdirs();
        if(!childDir.isDirectory()) childDir.mkdirs();
	}
	
	/**
	 * The current time is formatted in the JVM default time zone; the trailing Z is a literal
	 * character, not a zone conversion.
	 */
	public String dateCrawler(){
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		Date date = new Date();
		
		return dateFormat.format(date);
	}
	
	// registers the file as seen when it is not known yet
	public boolean fileExist(ArrayList<File> listExist, String currentFile)
	{	
		for(File file : MainCrawler.existFile)
		{
			if(file.getAbsoluteFile().toString().equalsIgnoreCase(currentFile))
			{
				return true;
			}
		}
		
		MainCrawler.existFile.add(new File(currentFile));	
		
		return false;
		
	}
	
	/**
	 * Scans every file under outputdir, across all dated folders, for a name that starts with the
	 * domain and carries the given post id. It also creates today's folder, like preparingWrite.
	 */
	public boolean isPostExist(String postId, String domain)
	{
		boolean isExist = false;
		crawlname = domain;
		
		String dateDir = getCurrentDateDash();
        File dir = new File(outputdir);
        outputChildDir = outputdir+"\\"+dateDir;
        File childDir = new File(outputChildDir);
        if(!dir.isDirectory()) dir.mkdirs();
        if(!childDir.isDirectory()) childDir.mkdirs();
        
        Collection<File> files = FileUtils.listFiles(dir, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
        for(File file : files)
        {
            String filename = file.getName();
            if(filename.startsWith(crawlname))
            {
                // Takes the text between the first underscore and the next dot, e.g.
                // "example.com_123.txt" gives "123".
                String[] fileExistParts = filename.split("_")[1].split("\\.");
                
                if(fileExistParts[0].equals(postId))
                {
                    isExist = true;
                    break;
                }
            }
        }
        
        return isExist;
       
	}
	
	/**
	 * Formats as yyyy/MM/dd and swaps the slashes for dashes, giving a folder name such as
	 * yyyy-MM-dd.
	 */
	public String getCurrentDateDash()
    {
    	DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    	Date date = new Date();
    	    	    	
    	return dateFormat.format(date).replace("/", "-");
    }
	
	/**
	 * Returns one string per block matched by the property's selector: the block text with the
	 * replace regex removed. If an error occurs, the values gathered so far are returned and the
	 * error is logged.
	 */
	public ArrayList<String> getCustomElements(Map<String, ArrayList<String>> map)
	{
		String xpath = "";
		String replace = "";
		
		ArrayList<String> arrays = new ArrayList<String>();
		ArrayList<String> finalContent = new ArrayList<String>();
		
		ArrayList<String> lists = new ArrayList<String>();
    	ArrayList<String> listsValue = new ArrayList<String>();
    	
    	lists = map.get("node");
    	listsValue = map.get("value");

    	int x = 0;
    	
    	// The node and value lists are paired by position; a node whose name contains "xpath"
    	// gives the selector, and any other node gives the replace regex, with a later node
    	// overriding an earlier one.
    	for(String list : lists){
    		if (list.contains("xpath")){
    			xpath = listsValue.get(x);
    		}else{
    			replace = listsValue.get(x);
    		}
    		x++;
    	}
		
		arrays = jp.getBlocksContent(doc, xpath);
		
		String content = "";
		
		try{
        
			for(String array: arrays){
				
				Document docs = jp.getDoc(array, false);

				content = docs.text().replaceAll(replace, "");
				
				finalContent.add(content);
				
			}
			
			return finalContent;
			
		}catch(Exception e){
			
			new FileManager().fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - ERROR CODE : "+e.getMessage(), true);
			
		}
		
		return finalContent;
		
	}
	
	
	
	/**
	 * Builds the post bodies in page order: the text of each block, with the replace regex removed
	 * and then passed through normalizeFromXML.
	 */
	public ArrayList<String> getPostContents()
	{	
		
		String xpath = "";
		String replace = "";		
				
		ArrayList<String> lists = new ArrayList<String>();
    	ArrayList<String> listsValue = new ArrayList<String>();
    	
    	Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
    	
    	// Every field name containing "body" triggers the same "body" config lookup, so repeats
    	// only redo identical work.
    	for(String element: elementToWrites){
    		if (element.contains("body")){

    			map = xmlparse.getLastChildElement("body");
	    		
    			lists = map.get("node");
    	    	listsValue = map.get("value");

    	    	int x = 0;
    	    	for(String list : lists){
    	    		if (list.contains("xpath")){
    	    			xpath = listsValue.get(x);
    	    		}else{
    	    			replace = listsValue.get(x);
    	    		}
    	    		x++;
    	    	}
	    		
	    	}
    	
    	}
		
		ArrayList<String> arrays = new ArrayList<String>();
		ArrayList<String> finalContent = new ArrayList<String>();
		
		arrays = jp.getBlocksContent(doc, xpath);
        
        String content = "";
        
        try{
        for(String array: arrays)
        {
            Document docs = jp.getDoc(array, false);
            String oriContent = docs.text().replaceAll(replace, "");
            content = Formatter.normalizeFromXML(oriContent);
            
            finalContent.add(content);
        }
        return finalContent;
        }catch(Exception e){
        	new FileManager().fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - ERROR CODE : "+e.getMessage(), true);
        }
        
		return finalContent;
		
	}
	
	/**
	 * Builds the user names in page order: the text of each block matched by the "user" selector,
	 * with the replace regex removed.
	 */
	public ArrayList<String> getUsers()
	{
		
		String xpath = "";
		String replace = "";
		
		ArrayList<String> lists = new ArrayList<String>();
    	ArrayList<String> listsValue = new ArrayList<String>();
    	
    	Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
    	
    	
    	for(String element: elementToWrites){
    		if (element.contains("user")){
    			
    			map = xmlparse.getLastChildElement("user");
    	    	
    	    	lists = map.get("node");
    	    	listsValue = map.get("value");
    	
    	    	int x = 0;
    	    	for(String list : lists){
    	    		if (list.contains("xpath")){
    	    			xpath = listsValue.get(x);
    	    		}else{
    	    			replace = listsValue.get(x);
    	    		}
    	    		x++;
    	    	}
    		}
    	}
		
		ArrayList<String> arraysUser = new ArrayList<String>();
		ArrayList<String> finalUser = new ArrayList<String>();
		
		arraysUser = jp.getBlocksContent(doc, xpath);
        
        String user = "";
        
        try{
        for(String array: arraysUser)
        {
            Document docs = jp.getDoc(array, false);
            user = docs.text().replaceAll(replace, "");
            
            finalUser.add(user);
        }
        return finalUser;
        }catch(Exception e){
        	new FileManager().fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - ERROR CODE : "+e.getMessage(), true);
        }
        
		return finalUser;
		
	}
	
	/**
	 * Unlike the other getters, this one applies the config's "pattern" regex to each block's HTML
	 * rather than its text, so one block can yield several ids or none. For example, pattern
	 * post_\d+ with replace post_ on markup containing id="post_123" gives "123".
	 */
	public ArrayList<String> getPostID()
	{
		
		String xpath = "";
		String replace = "";
		String pattern = "";
		
		ArrayList<String> lists = new ArrayList<String>();
    	ArrayList<String> listsValue = new ArrayList<String>();
		
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
    	
    	
    	for(String element: elementToWrites){
    		if (element.contains("id")){
    			
    			map = xmlparse.getLastChildElement("id");
    	    	
    	    	lists = map.get("node");
    	    	listsValue = map.get("value");
    	
    	    	int x = 0;
    	    	for(String list : lists){
    	    		if (list.contains("xpath")){
    	    			xpath = listsValue.get(x);
    	    		}else if(list.contains("pattern")){
    	    			pattern = listsValue.get(x);
    	    		}else{
    	    			replace = listsValue.get(x);
    	    		}
    	    		x++;
    	    	}
    		}
    	}
        
        ArrayList<String> arrays = new ArrayList<String>();
        ArrayList<String> finalID = new ArrayList<String>();
        
        arrays = jp.getBlocksContent(doc, xpath);
        
        String id = "";
        
        try{
	        for(String array : arrays)
	        {               	        		        		        		
	            Document docs = jp.getDoc(array, false);    	        
	            
	            Pattern p = Pattern.compile(pattern);
	            
	        	Matcher m = p.matcher(docs.html());
	        	
	        	// Every match in the block becomes an id, so the id count can differ from the
	        	// block count; processContent checks that it lines up with another list.
	        	while(m.find()){
	        		
	        		id = m.group();
	        		id = id.replaceAll(replace, "");
	        		
					finalID.add(id);
				}
	            
	        }
	        return finalID;
        }catch(Exception e){
        	new FileManager().fileWriter(MainCrawler.currentFolder+"\\log.txt", SystemControl.getCurrentTime()+" - ERROR CODE : "+e.getMessage(), true);
        }
        
		return finalID;
		
	}
	
	/**
	 * Builds the post dates as yyyy-MM-dd'T'HH:mm:ss'Z' strings. With no "attribute" in the
	 * config, each block's text is read; with one, that attribute of each element selected by the
	 * same selector in doc is read, e.g. a datetime attribute. Parse errors are not caught here
	 * and leave processContent.
	 */
	public ArrayList<String> getPostDate()
	{
		
		String xpath = "";
		String replace = "";
		String format = "";
		String attribute = "";
		
		ArrayList<String> lists = new ArrayList<String>();
    	ArrayList<String> listsValue = new ArrayList<String>();
		
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
    	
    	
    	for(String element: elementToWrites){
    		if (element.contains("date")){
    			
    			map = xmlparse.getLastChildElement("date");
    	    	
    	    	lists = map.get("node");
    	    	listsValue = map.get("value");
    	
    	    	int x = 0;
    	    	for(String list : lists){
    	    		if (list.contains("xpath")){
    	    			xpath = listsValue.get(x);
    	    		}else if(list.contains("format")){
    	    			format = listsValue.get(x);
    	    		}else if(list.contains("attribute")){
    	    			attribute = listsValue.get(x);
    	    		}else{
    	    			replace = listsValue.get(x);
    	    		}
    	    		x++;
    	    	}
    		}
    	}
		
		ArrayList<String> arrays = new ArrayList<String>();
		ArrayList<String> finalDate = new ArrayList<String>();
		
		arrays = jp.getBlocksContent(doc, xpath);
		
		String date = "";
		
		if(attribute.equals("")){
			
	        for(String array: arrays)
	        {
	            Document docs = jp.getDoc(array, false);
	            
	            date = docs.text().replaceAll(replace, "");
	            
	            // Splits accented letters with NFD and then strips the marks, spaces and other
	            // unlisted characters, e.g. "12 Mär 2020" becomes "12Mar2020".
	            date = Normalizer.normalize(date, Normalizer.Form.NFD).replaceAll("[^a-zA-Z0-9-+.^:,/]", "");
	            
	            // Values of three characters or fewer are dropped, so the date list can be shorter
	            // than the list of blocks; the rest are converted from the config's format to the
	            // ISO form.
	            if(date.length()>3){
	            	Formatter formatter = new Formatter();
	            	date = formatter.dateFormat(formatter.dateConverter(date.trim()), format, "yyyy-MM-dd'T'HH:mm:ss'Z'");
	            	finalDate.add(date);
	            }
	        }
	        return finalDate;
			
		}else{
			
			finalDate = new ArrayList<String>();
			
			Elements elements = doc.select(xpath);
			
			for(Element element: elements){
				
				date = element.attr(attribute).replaceAll(replace, "");
	            
	            date = Normalizer.normalize(date, Normalizer.Form.NFD).replaceAll("[^a-zA-Z0-9-+.^:,/]", "");
	            
	            if(date.length()>3){
	            	Formatter formatter = new Formatter();
	            	date = formatter.dateFormat(formatter.dateConverter(date.trim()), format, "yyyy-MM-dd'T'HH:mm:ss'Z'");
	            	finalDate.add(date);
	            }
				
			}
			return finalDate;
			
		}
	}
	
	/**
	 * Runs the PolarityBasic classifier on the lowercase user name with the model at modeldatLoc
	 * and returns its label; the initial "male" is always overwritten. Any failure is thrown, and
	 * processContent then skips the post.
	 */
	public String getGender(String username) throws Exception
    {
    	String gender = "male";
        
        String[] polarityArgs = {username, modeldatLoc};
        PolarityBasic pb = new PolarityBasic(polarityArgs);

        gender = pb.evaluateSentence();
    	
    	return gender;
    }
	
	
	/**
	 * Uses only the first block matched by the "header" selector, as text with the replace regex
	 * removed. It returns null when nothing matches, and that null is then written as the header
	 * value of every post.
	 */
	public String getHeader()
    {
    	
		String xpath = "";
		String replace = "";
		
		ArrayList<String> lists = new ArrayList<String>();
    	ArrayList<String> listsValue = new ArrayList<String>();
    	
    	Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
    	    	
    	for(String element: elementToWrites){
    		if (element.contains("header")){
    			
    			map = xmlparse.getLastChildElement("header");
    	    	
    	    	lists = map.get("node");
    	    	listsValue = map.get("value");
    	
    	    	int x = 0;
    	    	for(String list : lists){
    	    		if (list.contains("xpath")){
    	    			xpath = listsValue.get(x);
    	    		}else{
    	    			replace = listsValue.get(x);
    	    		}
    	    		x++;
    	    	}
    		}
    	}
		    	
    	ArrayList<String> arraysHeader = jp.getBlocksContent(doc, xpath);
        
        String headerString = null;
        
        if(arraysHeader.size()>0)
        {
            Document header = jp.getDoc(arraysHeader.get(0), false);
            headerString = header.text();
            headerString = headerString.replaceAll(replace, "");
        }
        
        return headerString;
    }
	

}
