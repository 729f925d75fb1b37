/*
 * Keeps a cache on external storage of an update XML, banner images and a database file, each
 * named by the MD5 hex of its source URL. downloadXML saves the XML. useData parses it into the
 * shared xmlDoc, then fetches banner images, then fetches the database, reporting progress and
 * polling for cancellation through MyPublishInterface. getBanners, getXmlDate, getDatabaseLink and
 * getBannerUrl all read xmlDoc, so initCurrentXML or useData must parse a file first. There is one
 * shared instance, and getInstance refreshes the static xmlSource from Options on every call.
 */
package ru.dorberio.allosetia.advertising;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.dorberio.allosetia.Options;

public class BannersDataSource {

    /**
     * Attribute names read from each position element; getBanners also uses them as keys of the
     * maps it returns.
     */
    public static final String KEY_POSITION = "position";
    public static final String KEY_ID = "id";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_BANNER_ID = "banner_id";
    public static final String KEY_ORG_ID = "org_id";
    public static final String KEY_DATE = "date";
    public static final String KEY_PLACE = "place";
    public static final String KEY_PLACE_ID = "place_id";

    public static final String KEY_BANNER = "banner";
    public static final String KEY_NAME = "name";
    public static final String KEY_URL = "url";

    public static final String KEY_UPDATE = "update";

    /**
     * getBanners keeps only positions whose platform attribute equals this value.
     */
    public static final String KEY_PLATFORM_MOBILE = "0";

    /**
     * Parsed update XML shared by all the readers. It stays null until initCurrentXML or useData
     * parses a file, and a later parse replaces it.
     */
    private Document xmlDoc;
    public static final String CACHE_PATH = "bannerscache";

    public static final String XML_SOURCE = "http://updates.example/app_updates/1424187269/update.xml";
    private static String xmlSource;

    private Context context;

    /**
     * Created on the first getInstance call and bound to the Context passed then; later calls
     * reuse it whatever context they pass.
     */
    private static BannersDataSource bannersDataSource;

    /**
     * It is a Singleton
     * @param context
     * @return
     */
    public static BannersDataSource getInstance(Context context){

        if(bannersDataSource==null){
            bannersDataSource = new BannersDataSource(context);
        }
        // Runs on every call, even when the instance already exists, so xmlSource follows the
        // current Options value.
        xmlSource = Options.getInstance(context).getXmlSourceName();
        return bannersDataSource;
    }


    private BannersDataSource(Context context){
        this.context=context;
    }


    /**
     * Copy default banners from assets to storage
     */
    public void copyInitialBanners(){

        AssetManager assetManager = context.getAssets();

        try {
            // Lists the bundled asset folder; an empty folder copies nothing.
            String[] imagesNames = assetManager.list("bannerscache");
            if(imagesNames==null) return;
            for (int i = 0; i<imagesNames.length;i++){

                InputStream inputStream = assetManager.open("bannerscache/"+imagesNames[i]);

                // mkdirs creates AllOsetia and bannerscache together and does nothing if they
                // already exist.
                File dir = new File(Environment.getExternalStorageDirectory(), "AllOsetia"+ File.separator+"bannerscache");
                dir.mkdirs();

                File file = new File(dir, imagesNames[i]);

                // A file already on storage is never overwritten, including one downloaded earlier
                // under the same name.
                if(file.exists()) {inputStream.close(); continue;}

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, len);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     *
     * @return if we can parse xml when it is already exists
     */
    public boolean initCurrentXML(){

        xmlSource = Options.getInstance(context).getXmlSourceName();


        try
        {

            String cachePath = Environment.getExternalStorageDirectory() + File.separator + "AllOsetia"+ File.separator+CACHE_PATH;

            // The cached XML is looked up by the MD5 of the source name. A missing file throws an
            // IOException, so the method returns false and xmlDoc keeps its previous value.
            FileInputStream fileInputStream = new FileInputStream(cachePath + File.separator + MD5(xmlSource));


            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            xmlDoc = builder.parse(fileInputStream);
            return true;

        } catch (IOException e) {
            Log.d("XMLManager", "Error: " + e);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }



        return false;
    }




    /**
     * Checks if xml file with the name is already exists
     * @param xmlName name of file which you want to check
     * @return boolean true if file is already exists
     */
    public boolean xmlCheck(String xmlName){



        String cachePath = Environment.getExternalStorageDirectory() + File.separator + "AllOsetia"+ File.separator+CACHE_PATH;

        // The same MD5 naming used by downloadXML, so a link checked here maps to the file that
        // downloadXML writes.
        File file=new File(cachePath, MD5(xmlName));

        Log.d("xmlCheck", "md5 = " + MD5(xmlName));
        return file.exists();

    }

    /**
     * Downloads the xml file to the sdcard
     * @param mpi interface that notifies about progress and cancelling
     * @param xmlLink link to the xml file
     * @return
     */
    public boolean downloadXML(MyPublishInterface mpi, String xmlLink) {


        // mkdir creates only the last level, so the AllOsetia parent must already exist, for
        // example from copyInitialBanners.
        File cacheDir = new File(Environment.getExternalStorageDirectory()+ File.separator + "AllOsetia", "bannerscache");
        if(!cacheDir.isDirectory()){cacheDir.mkdir();}

        try
        {

            String cachePath = Environment.getExternalStorageDirectory() + File.separator + "AllOsetia"+ File.separator+CACHE_PATH;




            File file=new File(cachePath, MD5(xmlLink));

            // The old copy is deleted first, so a failed or cancelled download leaves no cached
            // XML for this link.
            if(file.exists()){
                file.delete();
            }
            long start = System.currentTimeMillis();
            Log.d("XMLManager", "download begining");
            Log.d("XMLManager", "download url:" + xmlLink);

            /* Open a connection to that URL. */
            URL url = new URL(xmlLink);

            /// Define InputStreams to read from the URLConnection.

            URLConnection ucon = url.openConnection();

            // Connect and read each time out after 3 seconds; a timeout is an IOException and
            // gives false.
            ucon.setConnectTimeout(3000);
            ucon.setReadTimeout(3000);

            InputStream is = ucon.getInputStream();
            BufferedInputStream inStream = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);

            int current;

            // Cancellation is checked after every byte. The whole body is kept in memory and
            // written only at the end, so a cancelled download creates no file.
            while ((current = inStream.read()) != -1) {
                if(mpi.isCancelled()) {Log.d("Task Canceled", "DownloadXML"); return false;}
                baf.append((byte) current);
            }

            /* Write the bytes read to the file. */
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            fos.close();
            Log.d("XMLManager", "download ready in"
                    + ((System.currentTimeMillis() - start) / 1000) + " sec");
            return true;

        } catch (IOException e) {
            Log.d("XMLManager", "Error: " + e);

        }


        return false;
    }



    /**
     * Parses the cached XML for this source, then downloads images and then the database; it
     * returns true only if both succeed. Any exception, such as a missing file or a parse error,
     * is caught and gives false.
     */
    public boolean useData(MyPublishInterface mpi, String xmlSource){

        boolean successfullDownload = false;

        try{

            String cachePath = Environment.getExternalStorageDirectory() + File.separator + "AllOsetia"+ File.separator+CACHE_PATH;


            FileInputStream fileInputStream = new FileInputStream(cachePath + File.separator + MD5(xmlSource));


            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            xmlDoc = builder.parse(fileInputStream);

            // Checked once after parsing, before either download starts.
            if(mpi.isCancelled()) {Log.d("Task Canceled", "useData"); return false;}
            if(imagesDownload(mpi)){
                if (downloadDataBase(mpi)) {
                    successfullDownload = true;
                }
            }

        }catch (Exception e){
            Log.d("useData", e.getMessage());
        }

        return successfullDownload;

    }


    public ArrayList<HashMap<String, String>> getBanners(){

        ArrayList<HashMap<String, String>> banners = new ArrayList<>();

        // Uses the child nodes of the first positions element. xmlDoc must be parsed and must
        // contain that element.
        NodeList positionNodeList = xmlDoc.getElementsByTagName("positions").item(0).getChildNodes();

        for (int i = 0; i < positionNodeList.getLength(); i++) {
            Node positionNode = positionNodeList.item(i);

            // Child nodes include whitespace text, so only position elements are taken.
            if (positionNode.getNodeType() == Node.ELEMENT_NODE && positionNode.getNodeName().equals(KEY_POSITION)) {
                HashMap<String, String> map = new HashMap<>();
                Element position = (Element) positionNode;

                // getAttribute returns an empty string for a missing attribute, so a position
                // without a platform attribute is skipped.
                if (getAttribute(position, KEY_PLATFORM).equals(KEY_PLATFORM_MOBILE)) {
                    map.put(KEY_PLATFORM, getAttribute(position, KEY_PLATFORM));
                    map.put(KEY_BANNER_ID, getAttribute(position, KEY_BANNER_ID));
                    map.put(KEY_ORG_ID, getAttribute(position, KEY_ORG_ID));
                    map.put(KEY_DATE, getAttribute(position, KEY_DATE));
                    map.put(KEY_PLACE, getAttribute(position, KEY_PLACE));
                    map.put(KEY_PLACE_ID, getAttribute(position, KEY_PLACE_ID));

                    // Resolves the image URL through the banner element with a matching id; the
                    // value is null when no banner matches.
                    map.put(KEY_URL, getBannerUrl(getAttribute(position, KEY_BANNER_ID)));

                    banners.add(map);
                }
            }
        }
        return banners;
    }
    
    public String getXmlDate(){
    	
    	if(xmlDoc==null) return null;
    	
    	// The date attribute of the first update element; CheckUpdate compares it with the
    	// server's answer.
    	return getAttribute((Element) xmlDoc.getElementsByTagName(KEY_UPDATE).item(0), KEY_DATE);
    	
    }
    
    public String getDatabaseLink(){
    	
    	if(xmlDoc==null) return null;
    	
    	// The db attribute serves both as the database download URL and, through MD5, as the
    	// stored database name.
    	return getAttribute((Element) xmlDoc.getElementsByTagName(KEY_UPDATE).item(0), "db");
    	
    }



    /**
     * Scans every banner element on each call, so getBanners costs about positions times banners.
     */
    private String getBannerUrl(String banner_id){


        NodeList bannerNodeList = xmlDoc.getElementsByTagName(KEY_BANNER);



        for(int i=0;i<bannerNodeList.getLength();i++){

            Node bannerNode = bannerNodeList.item(i);

            if (bannerNode.getNodeType() == Node.ELEMENT_NODE && bannerNode.getNodeName().equals(KEY_BANNER)) {
                Element bannerElement = (Element) bannerNode;

                if(getAttribute(bannerElement, KEY_ID).equals(banner_id)){
                    NodeList childNodeList = bannerNode.getChildNodes();
                    for (int j=0; j<childNodeList.getLength();j++){
                        // Returns the text of the first child named url, or an empty string if
                        // that child has no text.
                        if(childNodeList.item(j).getNodeName().equals(KEY_URL)){
                            return getValue(childNodeList.item(j));
                        }
                    }
                }
            }

        }


        return null;
    }



    private boolean downloadDataBase(MyPublishInterface mpi){

    	String databaseSource = getDatabaseLink();
    	
        // Fixed size estimate used only for progress: progress is total*100/4000000, so after
        // 1,000,000 bytes it reports 25.
        long fileSizeInBytes = 4000000;

        mpi.myPublish(0);

        try {

            // Stored under AllOsetia/data rather than the banner cache.
            String cachePath = Environment.getExternalStorageDirectory() + File.separator + "AllOsetia"+ File.separator+"data"+File.separator;
            
            URL url = new URL(databaseSource);
            
            
            File file=new File(cachePath, MD5(databaseSource));

            // The file is deleted first, so the download that follows always runs.
            if(file.exists()){
                file.delete();
            }

            if (!file.exists()) {
                long start = System.currentTimeMillis();
                Log.d("ImageManager", "Fwnload url:" + url);
                URLConnection ucon = url.openConnection();
                InputStream inputStream = ucon.getInputStream();

                FileOutputStream fileOutput = new FileOutputStream(file);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while (true){

                    if((count = inputStream.read(data))!=-1) {

                            // On cancel, the partial file is closed and deleted, so no truncated
                            // database is left behind.
                            if (mpi.isCancelled()) {Log.d("Task Canceled", "imagesDownload2"); fileOutput.close(); file.delete(); return false;}
                            total += count;

                            int progress = (int) ((total*100)/fileSizeInBytes);
                            mpi.myPublish(progress);

                        fileOutput.write(data, 0, count);
                    }else break;

                }
                fileOutput.close();


                    Log.d("ImageManager", "download ready in"
                            + ((System.currentTimeMillis() - start) / 1000) + " sec");

                return true;


            }

            return true;


        } catch (IOException e) {
            Log.d("ImageManager", "Error: " + e);

        }

        return false;
    }




    private boolean imagesDownload(MyPublishInterface mpi){



        File cacheDir = new File(Environment.getExternalStorageDirectory() + File.separator+"AllOsetia", "bannerscache");
        if(!cacheDir.isDirectory()){cacheDir.mkdir();}

        ArrayList<HashMap<String, String>> banners = getBanners();

        for (int i=0;i<banners.size();i++) {

            // Example: with 4 banners the steps publish 0, 25, 50 and 75. An empty list publishes
            // nothing and returns true.
            mpi.myPublish(i * 100 / banners.size());


            HashMap<String, String> banner = banners.get(i);

            try {

                String cachePath = Environment.getExternalStorageDirectory() + File.separator+"AllOsetia"+ File.separator+CACHE_PATH;

                String iconSource = banner.get(KEY_URL);
                // Banners without an image URL are skipped rather than treated as failures.
                if (iconSource==null || iconSource.equals("")) continue;



                URL url = new URL(iconSource);




                File file=new File(cachePath, MD5(iconSource));

                // Images already cached under their MD5 name are not downloaded again.
                if (!file.exists()) {
                    long start = System.currentTimeMillis();
                    Log.d("ImageManager", "Fwnload url:" + url);
                    URLConnection ucon = url.openConnection();
                    InputStream is = ucon.getInputStream();
                    BufferedInputStream inStream = new BufferedInputStream(is);
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);

                    int current;

                    while ((current = inStream.read()) != -1) {
                        // Returns before any file is written, so a cancelled image leaves no
                        // partial file.
                        if(mpi.isCancelled()) {Log.d("Task Canceled", "imagesDownload2"); return false;}
                        baf.append((byte) current);
                    }

                    /* Write the bytes read to the file. */
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();
                    Log.d("ImageManager", "download ready in"
                            + ((System.currentTimeMillis() - start) / 1000) + " sec");

                }





            } catch (IOException e) {
                // One failed image stops the remaining images and makes useData skip the database.
                Log.d("ImageManager", "Error: " + e);
                return false;
            }

        }
        return true;
    }




    private String getAttribute(Element element, String atrr){
        return element.getAttribute(atrr);
    }

    private String getValue(Node item) {
        return getElementValue(item);
    }

    /**
     * Returns the value of the first text child; a null node or one without text gives an empty
     * string.
     */
    private String getElementValue(Node elem) {
        Node child;
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (child = elem.getFirstChild(); child != null; child = child
                        .getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }


    public Bitmap getImage(String iconSoruce){

        String cachePath = Environment.getExternalStorageDirectory() + File.separator + "AllOsetia"+ File.separator+CACHE_PATH;




        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(cachePath + File.separator + MD5(iconSoruce));
    }


    /**
     * Turns the MD5 digest into 32 lowercase hex characters. (b & 0xFF) | 0x100 forces three hex
     * digits and substring(1, 3) keeps the last two, so byte 0x0A becomes 0x10A, then "10a", then
     * "0a". The string is encoded with the platform default charset. The method returns null if
     * MD5 is unavailable.
     */
    public static String MD5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        return null;
    }




}
