/*
 * Downloads an event-listing XML feed into a cache file on external storage, parses that file into
 * a DOM, and turns the feed's top-level section, event and place elements into lists of string
 * maps for the screens. One shared instance holds the parsed document. Either downloadXML runs or
 * isXmlExist confirms a cached file, and then useData must succeed before getSections, getStats,
 * getEvents or getPlaces run, since all of them read xmlDoc. Sections carry the dates: an event
 * counts as current only if a section pointing to it has a finish date less than a day past, and
 * getStats and getEvents both check this through getSections and isEventUpToDate.
 */
package ru.dorberio.allosetia.afisha;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AfishaDataSource {


    /**
     * The KEY_ constants name elements or attributes read from the feed and also serve as the keys
     * of the returned maps, so a screen reads a value under the same name the XML uses.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATE_START = "date_start";
    public static final String KEY_DATE_FINISH = "date_finish";
    public static final String KEY_TIME = "time";
    public static final String KEY_FORMAT = "format";
    public static final String KEY_EVENT = "event";
    public static final String KEY_PLACE = "place";
    public static final String KEY_SECTION = "section";
    public static final String KEY_SCHEDULE = "schedule";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ORIGINAL = "original";
    public static final String KEY_AKA = "aka";
    public static final String KEY_RUNTIME = "runtime";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_YEAR = "year";
    public static final String KEY_RELEASE_DATE = "release_date";
    public static final String KEY_GENRE = "genre";
    public static final String KEY_DIRECTOR = "director";
    public static final String KEY_CAST = "cast";
    public static final String KEY_POSTER = "poster";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_URL = "url";
    public static final String KEY_TEXT = "text";
    public static final String KEY_KINOPOISK_ID = "kinopoisk";
    public static final String KEY_TRAILERS = "trailers";
    public static final String KEY_TRAILERS_URL = "trailer_url";
    public static final String KEY_CITY = "city";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_PRICE = "price";
    public static final String KEY_METRO = "metro";

    /**
     * Created on the first getInstance call; the parsed document and the noEventsUpToDate flag
     * live on this one object.
     */
    private static AfishaDataSource afishaDataSource = null;
    /**
     * Stays null until useData parses the cache file successfully.
     */
    private Document xmlDoc;
    final String xmlSource = "http://feed.example/ya/afisha.xml";
    public static final String XML_NAME = "xml-afisha";
    /**
     * Starts true and is cleared by getStats when it counts the first current event; nothing here
     * sets it back to true.
     */
    private boolean noEventsUpToDate = true;
    public static final String CACHE_PATH = "imgcache";
    /**
     * Parallel to typesEn: index j pairs a display label with the feed's type value, and getStats
     * reports that index as "index".
     */
    public static final String[] typesRu = new String[]{"Кино", "Театры", "Концерты", "Выставки", "Спорт", "Клубы","Цирк","Студвесна"};
    public static final String[] typesEn = new String[]{"cinema", "theatre", "concert", "art", "sport", "club","circus","studvesna"};

    private AfishaDataSource(){

    }

    public static AfishaDataSource getInstance(){
        if(afishaDataSource==null){
            afishaDataSource = new AfishaDataSource();
        }
        return  afishaDataSource;
    }

    public boolean dataUpToDate(){
        return false;
    }
    public boolean isXmlExist(){
        // The cache file lives in AllOsetia/imgcache under external storage, named by the MD5 hex
        // of XML_NAME, the same path getXmlFile and useData build.
        String filePath = Environment.getExternalStorageDirectory() + File.separator + "AllOsetia" + File.separator + CACHE_PATH;
        File xmlFile = new File(filePath,MD5(XML_NAME));
        Log.d("xmlCheck","md5 = " + AfishaDataSource.MD5(XML_NAME));
        return xmlFile.exists();
    }

    public boolean isNonEventsUpToDate() {
        return noEventsUpToDate;
    }

    private File getXmlFile(){
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "AllOsetia", CACHE_PATH);
        // mkdir creates only the last folder, so this relies on the AllOsetia folder already
        // existing.
        if(!folder.isDirectory()) folder.mkdir();
        String filePath = Environment.getExternalStorageDirectory() + File.separator + "AllOsetia" + File.separator + CACHE_PATH;
        return new File(filePath,MD5(XML_NAME));
    }

    /**
     * The whole response is read into memory before the cache file is touched, so a connection or
     * read failure throws before the old file is deleted and leaves the previous cache in place.
     */
    public void downloadXML() throws IOException{
        long time = System.currentTimeMillis();
        Log.d("XMLManager","download begining");
        String urlString = xmlSource;
        Log.d("XMLManager","download url:"+urlString);

        URL url = new URL(urlString);
        URLConnection ucon = url.openConnection();
        // Both limits are 3000 ms, three seconds each for connecting and for any single read.
        ucon.setConnectTimeout(3000);
        ucon.setReadTimeout(3000);
        InputStream is = ucon.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);

        // 50 is only the starting capacity; the buffer grows as bytes are appended one at a time.
        ByteArrayBuffer baf = new ByteArrayBuffer(50);
        int current = 0;
        while ((current = bis.read()) != -1) {
            baf.append((byte) current);
        }

        File saveFile=getXmlFile();
        if(saveFile.exists()){
            saveFile.delete();
        }
        FileOutputStream fos = new FileOutputStream(saveFile);
        fos.write(baf.toByteArray());
        fos.close();
        time = System.currentTimeMillis() - time;
        // Integer division: a download of 2500 ms logs 2.
        Log.d("XMLManager","download ready in" + (time/1000) + " sec");
    }
    /**
     * Parses the cache file into xmlDoc; any failure, including a missing file, returns false and
     * leaves xmlDoc as it was.
     */
    public boolean useData(){
        try {
            String filePath = Environment.getExternalStorageDirectory() + File.separator + "AllOsetia" + File.separator + CACHE_PATH;
            FileInputStream fis = new FileInputStream(filePath+File.separator+MD5(XML_NAME));

            DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
            // Coalescing turns CDATA into text and merges it with neighbouring text, so
            // getElementValue's first text child holds the whole value.
            factory.setCoalescing(true);
            // the feed comes over the network, so entity references are not expanded
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder=null;
            builder=factory.newDocumentBuilder();
            // nor is any DTD or external entity it names fetched: each reads as empty
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            xmlDoc=builder.parse(fis);
        }catch (Exception e){
            Log.d("useData",e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Counts, for each category in typesEn, the current events and all places of that type, with
     * places not filtered by date. For example 3 current cinema events and 2 cinema places give
     * name "Кино", stats "События: 3, Места: 2" and index "0".
     */
    public ArrayList<HashMap<String,String>> getStats(){
        Integer[] stats = new Integer[]{0,0,0,0,0,0,0,0};
        Integer[] placesStats = new Integer[]{0,0,0,0,0,0,0,0};
        // Fetched once here and reused for every event's date check.
        ArrayList<HashMap<String, String>> sections=getSections();
        ArrayList<HashMap<String,String>> menuItems = new ArrayList<>();
        // looping through child nodes of root element
        NodeList nl = xmlDoc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node cn = nl.item(i);
            if (cn.getNodeType() == Node.ELEMENT_NODE) {
                if (cn.getNodeName().equals("event")) {
                    // The type names are distinct, so an event matches at most one index.
                    for(int j=0; j<typesEn.length; j++) {
                        if (getValue((Element) cn, KEY_TYPE).equals(typesEn[j])) {
                            if(isEventUpToDate(getAttribute((Element) cn, KEY_ID),sections)){
                                if(noEventsUpToDate)noEventsUpToDate=false;
                                stats[j]++;
                            }
                        }
                    }
                } else if (cn.getNodeName().equals("place")) {
                    for(int j=0; j<typesEn.length; j++) {
                        if (getValue((Element) cn, KEY_TYPE).equals(typesEn[j]))
                            placesStats[j]++;
                    }
                }
            }
        }
        for (int i=0; i<typesEn.length; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", typesRu[i]);
            String itemStats = "";
            itemStats += "События: " + stats[i];
            itemStats += ", Места: " + placesStats[i];
            map.put("stats",itemStats);
            map.put("index",Integer.toString(i));
            // A category without current events is left out even if it has places, so list
            // positions need not match typesEn indexes; the "index" value keeps the real one.
            if(stats[i]!=0)menuItems.add(map);        // adding HashList to ArrayList
        }
        return menuItems;
    }

    /**
     * Builds one map per top-level section whose finish date is not past, holding its id, dates,
     * time, format and the ids of its event and place children. A section without an event child
     * has no KEY_EVENT entry at all.
     */
    public ArrayList<HashMap<String,String>> getSections(){
        ArrayList<HashMap<String,String>> menuItems = new ArrayList<>();
        // looping through child nodes of root element
        NodeList nl = xmlDoc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node cn = nl.item(i);
            if (cn.getNodeType() == Node.ELEMENT_NODE) {
                if (cn.getNodeName().equals(KEY_SECTION)) {
                    HashMap<String, String> map = new HashMap<>();
                    // An absent finish attribute reads as an empty string, which fails to parse
                    // and so counts as past; such sections are dropped.
                    if(isDatePast((getAttribute((Element)cn,KEY_DATE_FINISH)))) continue;
                    map.put(KEY_ID, getAttribute((Element)cn,KEY_ID));
                    map.put(KEY_DATE_START,getAttribute((Element)cn,KEY_DATE_START));
                    map.put(KEY_DATE_FINISH,getAttribute((Element)cn,KEY_DATE_FINISH));
                    map.put(KEY_TIME,getAttribute((Element)cn,KEY_TIME));
                    map.put(KEY_FORMAT,getAttribute((Element)cn,KEY_FORMAT));
                    NodeList nlSections = ((Element)cn).getChildNodes();
                    for(int j=0; j<nlSections.getLength(); j++){
                        Node sectionChild = nlSections.item(j);
                        if (sectionChild.getNodeType() == Node.ELEMENT_NODE) {
                            if (sectionChild.getNodeName().equals(KEY_EVENT)) {
                                // With several event children, later ones overwrite earlier ones,
                                // so the map keeps the last id.
                                map.put(KEY_EVENT, getAttribute((Element) sectionChild, KEY_ID));
                            } else if (sectionChild.getNodeName().equals(KEY_PLACE)) {
                                map.put(KEY_PLACE, getAttribute((Element)sectionChild,KEY_ID));
                            }
                        }
                    }
                    menuItems.add(map);        // adding HashList to ArrayList
                }
            }
        }
        return menuItems;
    }

    /**
     * Makes one map per top-level event from its child texts, where a missing child gives "", and
     * keeps only events that isEventUpToDate accepts against the current sections.
     */
    public ArrayList<HashMap<String,String>> getEvents(String requestedFragment){
        ArrayList<HashMap<String, String>> sections=getSections();
        ArrayList<HashMap<String,String>> menuItems = new ArrayList<>();
        // looping through all event nodes of root element
        NodeList nl = xmlDoc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node cn = nl.item(i);
            if (cn.getNodeType() == Node.ELEMENT_NODE) {

                if (cn.getNodeName().equals("event")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(KEY_ID, getAttribute((Element)cn,KEY_ID));
                    map.put(KEY_TYPE,getValue((Element)cn,KEY_TYPE));
                    map.put(KEY_TITLE,getValue((Element)cn,KEY_TITLE));
                    map.put(KEY_ORIGINAL,getValue((Element)cn,KEY_ORIGINAL));
                    map.put(KEY_AKA,getValue((Element)cn,KEY_AKA));
                    map.put(KEY_RUNTIME,getValue((Element)cn,KEY_RUNTIME));
                    map.put(KEY_COUNTRY,getValue((Element)cn,KEY_COUNTRY));
                    map.put(KEY_YEAR,getValue((Element)cn,KEY_YEAR));
                    map.put(KEY_RELEASE_DATE,getValue((Element)cn,KEY_RELEASE_DATE));
                    map.put(KEY_GENRE,getValue((Element)cn,KEY_GENRE));
                    map.put(KEY_DIRECTOR,getValue((Element)cn,KEY_DIRECTOR));
                    map.put(KEY_CAST,getValue((Element)cn, KEY_CAST));
                    map.put(KEY_POSTER,getValue((Element)cn,KEY_POSTER));
                    map.put(KEY_IMAGE,getValue((Element)cn,KEY_IMAGE));
                    map.put(KEY_KINOPOISK_ID,getValue((Element)cn,KEY_KINOPOISK_ID));
                    // Takes the first trailers element anywhere under the event; if there is none
                    // the trailer URL key is absent, so a lookup gives null rather than "".
                    Element eTrailers = (Element) ((Element) cn).getElementsByTagName(KEY_TRAILERS).item(0);
                    if(eTrailers!=null)map.put(KEY_TRAILERS_URL, getValue(eTrailers, KEY_TRAILERS_URL));
                    map.put(KEY_URL,getValue((Element)cn,KEY_URL));
                    map.put(KEY_TEXT,getValue((Element)cn,KEY_TEXT));

                    if((isEventUpToDate(map.get(KEY_ID), sections))) menuItems.add(map);
                }
            }
        }

        return menuItems;
    }

    /**
     * Makes one map per top-level place with no date filter, so expired venues are still returned.
     */
    public ArrayList<HashMap<String,String>> getPlaces(String requestedFragment){
        ArrayList<HashMap<String,String>> menuItems = new ArrayList<>();
        // looping through all place nodes of root element
        NodeList nl = xmlDoc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node cn = nl.item(i);
            if (cn.getNodeType() == Node.ELEMENT_NODE) {
                if (cn.getNodeName().equals(KEY_PLACE)) {
                    HashMap<String, String> map = new HashMap<>();

                    map.put(KEY_ID, getAttribute((Element)cn, KEY_ID));
                    map.put(KEY_TYPE,getValue((Element)cn,KEY_TYPE));
                    map.put(KEY_TITLE,getValue((Element)cn,KEY_TITLE));
                    map.put(KEY_AKA,getValue((Element)cn,KEY_AKA));
                    map.put(KEY_CITY,getValue((Element)cn, KEY_CITY));
                    map.put(KEY_ADDRESS,getValue((Element)cn,KEY_ADDRESS));
                    map.put(KEY_PHONE,getValue((Element)cn,KEY_PHONE));
                    map.put(KEY_PRICE,getValue((Element)cn,KEY_PRICE));
                    map.put(KEY_TIME,getValue((Element)cn,KEY_TIME));
                    map.put(KEY_IMAGE,getValue((Element)cn,KEY_IMAGE));
                    map.put(KEY_URL,getValue((Element)cn,KEY_URL));
                    map.put(KEY_TEXT,getValue((Element)cn,KEY_TEXT));

                    menuItems.add(map);
                }
            }
        }
        return menuItems;

    }

    /**
     * Returns true at the first section that names this event and has not passed. A past section
     * for the same event is skipped and the search goes on, so one current showing is enough.
     */
    public boolean isEventUpToDate(String eventId, ArrayList<HashMap<String, String>> sections){

        for (HashMap<String, String> item : sections) {
            if(item.get(KEY_EVENT).equals(eventId)){
                if(isDatePast(item.get(KEY_DATE_FINISH)))continue;
                return  true;
            }
        }
        return false;
    }

    /**
     * A date string is parsed to local midnight at the start of that day, and one day is added, so
     * a finish date stays current through the whole of that day and counts as past from the next
     * midnight. Unparseable text also counts as past.
     */
    private boolean isDatePast(String dateStr){
        try {
            Date inputDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
            Date now = new Date();
            // 24 * 60 * 60 * 1000 = 86,400,000 fits in an int and is widened to long when added to
            // getTime().
            if (inputDate.getTime()+  24 * 60 * 60 * 1000  < now.getTime())
                return true;
        } catch (ParseException e){
            e.printStackTrace();
            return true;
        }
        return false;

    }

    private String getAttribute(Element item, String str){
        return item.getAttribute(str);
    }

    /**
     * getElementsByTagName searches all descendants in document order, not only direct children,
     * so the first matching element at any depth is used.
     */
    private String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        return this.getElementValue(n.item(0));
    }

    /**
     * Returns the first direct text child's value. Child elements and comments are passed over,
     * and a null node or one without text gives "".
     */
    private String getElementValue( Node elem ) {
        Node child;
        if( elem != null){
            if (elem.hasChildNodes()){
                for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){
                    if( child.getNodeType() == Node.TEXT_NODE  ){
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }
    /**
     * Produces the lowercase hex digest of the string's bytes in the default charset, 32
     * characters long, or null if MD5 is unavailable.
     */
    public static String MD5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits and substring keeps the last two, so a byte
                // 0x0A becomes "10a" and then "0a", keeping its leading zero.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Supplies genitive-case Russian month names for the "MMMM" pattern, the form used after a day
     * number.
     */
    private static DateFormatSymbols myDateFormatSymbols = new DateFormatSymbols(){

        @Override
        public String[] getMonths() {
            return new String[]{"января", "февраля", "марта", "апреля", "мая", "июня",
                    "июля", "августа", "сентября", "октября", "ноября", "декабря"};
        }

    };

    /**
     * Formats both dates as day plus month name. If the two texts match, one date is returned;
     * otherwise the result reads "с <start> до <end>". The year is not printed, so the same day
     * and month in different years also collapse to one date. It returns null if either date fails
     * to parse.
     */
    public static String getRussianDateInterval(String inputStart, String inputEnd){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdfOut = new SimpleDateFormat("dd MMMM",myDateFormatSymbols);
                Date start = sdf.parse(inputStart);
                Date end = sdf.parse(inputEnd);
                String result = sdfOut.format(start);
                // Only a single leading zero is removed, so "05" becomes "5" while "10" is
                // untouched.
                if(result.startsWith("0"))result = result.substring(1);
                String endText = sdfOut.format(end);
                if(endText.startsWith("0"))endText = endText.substring(1);
                if (!result.equals(endText))
                    result = "с "+result+" до "+endText;
                return result;
            } catch (ParseException e){
                e.printStackTrace();
                return null;
            }
    }
}
