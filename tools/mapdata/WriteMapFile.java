/*
 * Converts an OSM XML extract into a mapsforge binary map. main reads the bounds, the node
 * coordinates and each way's name and highway tag, then builds the sub-file before the header,
 * because the header must hold the sub-file's size and start. writeSubFile lays out the base-zoom
 * tiles covering the bounds row by row, behind a table of their offsets. writeTile copies into
 * each tile every way with a segment whose bounding box meets that tile, whole and unclipped, as
 * micro-degree coordinate deltas. The variable-length writers at the end encode every count, tag
 * id, length and delta.
 */
import org.mapsforge.core.util.MercatorProjection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes the named highways of an OSM XML extract as a mapsforge binary map file, format version
 * 3, with one sub-file (base zoom 14, zooms 0-21) over the extract's bounds and no POIs:
 * WriteMapFile OSM_FILE MAP_FILE.
 */
public class WriteMapFile {
    private static final byte BASE_ZOOM = 14;
    private static final byte MIN_ZOOM = 0;
    private static final byte MAX_ZOOM = 21;

    /**
     * One parsed way: nodes holds [lat, lon] pairs in way order, name stays null without a name
     * tag, and tagId indexes the way-tag list written into the header.
     */
    static class Way {
        String name;
        int tagId;
        List<double[]> nodes = new ArrayList<>();
    }

    public static void main(String[] args) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(args[0]);
        Element bounds = (Element) doc.getElementsByTagName("bounds").item(0);
        double minLat = Double.parseDouble(bounds.getAttribute("minlat"));
        double minLon = Double.parseDouble(bounds.getAttribute("minlon"));
        double maxLat = Double.parseDouble(bounds.getAttribute("maxlat"));
        double maxLon = Double.parseDouble(bounds.getAttribute("maxlon"));

        Map<String, double[]> nodes = new HashMap<>();
        NodeList nodeList = doc.getElementsByTagName("node");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element n = (Element) nodeList.item(i);
            // Node ids stay strings and act only as keys for the nd refs read below.
            nodes.put(n.getAttribute("id"), new double[]{Double.parseDouble(n.getAttribute("lat")),
                    Double.parseDouble(n.getAttribute("lon"))});
        }

        Map<String, Integer> wayTags = new LinkedHashMap<>();
        List<Way> ways = new ArrayList<>();
        NodeList wayList = doc.getElementsByTagName("way");
        for (int i = 0; i < wayList.getLength(); i++) {
            Element w = (Element) wayList.item(i);
            Way way = new Way();
            NodeList tags = w.getElementsByTagName("tag");
            for (int t = 0; t < tags.getLength(); t++) {
                Element tag = (Element) tags.item(t);
                if (tag.getAttribute("k").equals("name")) {
                    way.name = tag.getAttribute("v");
                } else if (tag.getAttribute("k").equals("highway")) {
                    String key = "highway=" + tag.getAttribute("v");
                    if (!wayTags.containsKey(key)) {
                        // The new id is the number of tags seen before it, so ids follow
                        // first-seen order, which is also the order the keys are written at 480.
                        // For example, residential then primary gives ids 0 and 1.
                        wayTags.put(key, wayTags.size());
                    }
                    way.tagId = wayTags.get(key);
                }
            }
            NodeList nds = w.getElementsByTagName("nd");
            for (int k = 0; k < nds.getLength(); k++) {
                way.nodes.add(nodes.get(((Element) nds.item(k)).getAttribute("ref")));
            }
            ways.add(way);
        }

        // The sub-file is built first because the header below needs its length for the sub-file
        // size and the total file size.
        byte[] subFile = writeSubFile(ways, minLat, minLon, maxLat, maxLon);

        ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(headerBytes);
        header.writeInt(3);
        header.writeLong(0); // file size, filled in below
        header.writeLong(System.currentTimeMillis());
        header.writeInt(micro(minLat));
        header.writeInt(micro(minLon));
        header.writeInt(micro(maxLat));
        header.writeInt(micro(maxLon));
        header.writeShort(256);
        writeString(header, "Mercator");
        // The flag bit tells the reader that the created-by string written next is present.
        header.writeByte(0x04);
        writeString(header, "tools/mapdata/WriteMapFile");
        // The POI tag list is empty because no POIs are written.
        header.writeShort(0);
        header.writeShort(wayTags.size());
        for (String tag : wayTags.keySet()) {
            writeString(header, tag);
        }
        header.writeByte(1);
        header.writeByte(BASE_ZOOM);
        header.writeByte(MIN_ZOOM);
        header.writeByte(MAX_ZOOM);
        // The 16 bytes are for the two longs still to be written: the sub-file start and the
        // sub-file size.
        int headerSize = header.size() + 16;
        // The sub-file comes after the 20-byte magic text, the 4-byte header length and the header
        // itself, so this is an absolute file offset.
        long subFileStart = 20 + 4 + headerSize;
        header.writeLong(subFileStart);
        header.writeLong(subFile.length);
        byte[] headerArray = headerBytes.toByteArray();

        long fileSize = subFileStart + subFile.length;
        // The version int fills bytes 0 to 3, so the placeholder long starts at index 4. The bytes
        // are patched most significant first, which matches the byte order writeLong used.
        for (int i = 0; i < 8; i++) {
            headerArray[4 + i] = (byte) (fileSize >>> (56 - 8 * i));
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]))) {
            out.write("mapsforge binary OSM".getBytes(StandardCharsets.UTF_8));
            out.writeInt(headerArray.length);
            out.write(headerArray);
            out.write(subFile);
        }
        System.out.println("map file " + args[1] + ": " + ways.size() + " ways, " + fileSize + " bytes");
    }

    private static byte[] writeSubFile(List<Way> ways, double minLat, double minLon, double maxLat, double maxLon)
            throws IOException {
        // At base zoom 14 this finds the range of tile columns and rows that covers the bounds.
        int left = MercatorProjection.longitudeToTileX(minLon, BASE_ZOOM);
        int right = MercatorProjection.longitudeToTileX(maxLon, BASE_ZOOM);
        // Tile rows grow southward, so the top row comes from maxLat and the bottom row from
        // minLat.
        int top = MercatorProjection.latitudeToTileY(maxLat, BASE_ZOOM);
        int bottom = MercatorProjection.latitudeToTileY(minLat, BASE_ZOOM);
        // For example, 2 columns by 3 rows gives 6 tiles.
        int tiles = (right - left + 1) * (bottom - top + 1);

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        long[] offsets = new long[tiles];
        int index = 0;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                // Offsets are measured from the sub-file's start and must skip the 5-byte index
                // entry of every tile. With 6 tiles the first tile starts at 30.
                offsets[index++] = 5L * tiles + data.size();
                data.write(writeTile(ways, x, y));
            }
        }

        ByteArrayOutputStream subFile = new ByteArrayOutputStream();
        for (long offset : offsets) {
            // Each offset is written as 5 bytes, most significant first.
            for (int i = 4; i >= 0; i--) {
                subFile.write((int) (offset >>> (8 * i)));
            }
        }
        data.writeTo(subFile);
        return subFile.toByteArray();
    }

    private static byte[] writeTile(List<Way> ways, int tileX, int tileY) throws IOException {
        // Row tileY has its north edge at tileY and its south edge at tileY + 1.
        double tileTop = MercatorProjection.tileYToLatitude(tileY, BASE_ZOOM);
        double tileBottom = MercatorProjection.tileYToLatitude(tileY + 1, BASE_ZOOM);
        double tileLeft = MercatorProjection.tileXToLongitude(tileX, BASE_ZOOM);
        double tileRight = MercatorProjection.tileXToLongitude(tileX + 1, BASE_ZOOM);

        ByteArrayOutputStream wayBytes = new ByteArrayOutputStream();
        int count = 0;
        for (Way way : ways) {
            // A way that reaches several tiles is written whole into each of them.
            if (!crosses(way, tileBottom, tileLeft, tileTop, tileRight)) {
                continue;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(0xff); // the way counts for all 16 sub-tiles
            body.write(0xff);
            body.write(0x50 | 1); // layer 0 (+5), one tag
            writeUnsigned(body, way.tagId);
            body.write(way.name != null ? 0x80 : 0); // name; one block, single delta
            if (way.name != null) {
                writeString(body, way.name);
            }
            // The way has one coordinate block, which holds all of its nodes.
            writeUnsigned(body, 1);
            writeUnsigned(body, way.nodes.size());
            // The first node is stored relative to the tile's north-west corner, and each later
            // node relative to the node before it.
            int lat = micro(tileTop);
            int lon = micro(tileLeft);
            for (double[] node : way.nodes) {
                writeSigned(body, micro(node[0]) - lat);
                writeSigned(body, micro(node[1]) - lon);
                lat = micro(node[0]);
                lon = micro(node[1]);
            }
            // The length prefix lets a reader skip a way without decoding it.
            writeUnsigned(wayBytes, body.size());
            body.writeTo(wayBytes);
            count++;
        }

        ByteArrayOutputStream tile = new ByteArrayOutputStream();
        // Each zoom row gives a POI count and a way count, and the reader adds rows up to the
        // requested zoom. All ways go in the first row, so they count at every zoom from 0 to 21.
        for (int zoom = MIN_ZOOM; zoom <= MAX_ZOOM; zoom++) {
            writeUnsigned(tile, 0);
            writeUnsigned(tile, zoom == MIN_ZOOM ? count : 0);
        }
        writeUnsigned(tile, 0); // no POIs before the first way
        wayBytes.writeTo(tile);
        return tile.toByteArray();
    }

    private static boolean crosses(Way way, double south, double west, double north, double east) {
        // Only segments are tested, so a way with fewer than two nodes never crosses a tile.
        for (int i = 1; i < way.nodes.size(); i++) {
            double[] a = way.nodes.get(i - 1);
            double[] b = way.nodes.get(i);
            if (Math.max(a[0], b[0]) >= south && Math.min(a[0], b[0]) <= north
                    && Math.max(a[1], b[1]) >= west && Math.min(a[1], b[1]) <= east) {
                return true;
            }
        }
        return false;
    }

    private static int micro(double degrees) {
        // For example, 43.0245213 becomes 43024521.
        return (int) Math.round(degrees * 1000000);
    }

    private static void writeString(java.io.OutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeUnsigned(out, bytes.length);
        out.write(bytes);
    }

    private static void writeUnsigned(java.io.OutputStream out, int value) throws IOException {
        // Seven bits go in each byte, lowest first, and 0x80 marks that more bytes follow. For
        // example, 300 becomes 0xAC 0x02.
        while ((value & ~0x7f) != 0) {
            out.write((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    private static void writeSigned(java.io.OutputStream out, int value) throws IOException {
        int magnitude = Math.abs(value);
        // This is sign and magnitude. Bytes before the last carry 7 bits each, and the last byte
        // carries 6 bits plus the 0x40 sign bit. For example, -100 becomes 0xE4 0x40, and 50
        // becomes the single byte 0x32.
        while ((magnitude & ~0x3f) != 0) {
            out.write((magnitude & 0x7f) | 0x80);
            magnitude >>>= 7;
        }
        out.write(magnitude | (value < 0 ? 0x40 : 0));
    }
}
