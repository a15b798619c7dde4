/*
 * Maps MIME types to category string resources so that an app's set of handled types can be summed
 * up as one category. A single instance is built lazily, and the whole table is filled on the
 * first getInstance call. getCategory looks up each MIME type of an entry by exact string match
 * and picks one category from the hits, with audio and video hits treated specially. getInstance
 * does no locking.
 */
package gallalin.android.defaultappset;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public final class DefaultAppRegistry {

    /**
     * Held statically, so the table is built once per process and then reused.
     */
    private static DefaultAppRegistry instance;
    /**
     * Keys are MIME type strings and values are R.string ids, autoboxed to Integer by put.
     * getCategory casts them back.
     */
    private HashMap categoryByMime = new HashMap<String, Integer>();
    
    private DefaultAppRegistry() {
    }
    
    public static DefaultAppRegistry getInstance() {
        if (instance == null) {
            instance = new DefaultAppRegistry();

            instance.register("image", R.string.category_imageviewer);
            instance.register("image/bmp", R.string.category_imageviewer);
            instance.register("image/gif", R.string.category_imageviewer);
            instance.register("image/ico", R.string.category_imageviewer);
            instance.register("image/ief", R.string.category_imageviewer);
            instance.register("image/jpeg", R.string.category_imageviewer);
            instance.register("image/pcx", R.string.category_imageviewer);
            instance.register("image/png", R.string.category_imageviewer);
            instance.register("image/svg+xml", R.string.category_imageviewer);
            instance.register("image/tiff", R.string.category_imageviewer);
            instance.register("image/vnd.djvu", R.string.category_imageviewer);
            instance.register("image/vnd.wap.wbmp", R.string.category_imageviewer);
            instance.register("image/x-cmu-raster", R.string.category_imageviewer);
            instance.register("image/x-coreldraw", R.string.category_imageviewer);
            instance.register("image/x-coreldrawpattern", R.string.category_imageviewer);
            instance.register("image/x-coreldrawtemplate", R.string.category_imageviewer);
            instance.register("image/x-corelphotopaint", R.string.category_imageviewer);
            instance.register("image/x-icon", R.string.category_imageviewer);
            instance.register("image/x-jg", R.string.category_imageviewer);
            instance.register("image/x-jng", R.string.category_imageviewer);
            instance.register("image/x-ms-bmp", R.string.category_imageviewer);
            instance.register("image/x-photoshop", R.string.category_imageviewer);
            instance.register("image/x-portable-anymap", R.string.category_imageviewer);
            instance.register("image/x-portable-bitmap", R.string.category_imageviewer);
            instance.register("image/x-portable-graymap", R.string.category_imageviewer);
            instance.register("image/x-portable-pixmap", R.string.category_imageviewer);
            instance.register("image/x-rgb", R.string.category_imageviewer);
            instance.register("image/x-xbitmap", R.string.category_imageviewer);
            instance.register("image/x-xwindowdump", R.string.category_imageviewer);
        
            // The Ogg and FLAC application types also count as audio. Audio hits do not stop the
            // scan in getCategory but set a flag.
            instance.register("audio", R.string.category_audioplayer);
            instance.register("audio/3gpp", R.string.category_audioplayer);
            instance.register("audio/basic", R.string.category_audioplayer);
            instance.register("audio/midi", R.string.category_audioplayer);
            instance.register("audio/mpeg", R.string.category_audioplayer);
            instance.register("audio/mpegurl", R.string.category_audioplayer);
            instance.register("audio/prs.sid", R.string.category_audioplayer);
            instance.register("audio/x-aiff", R.string.category_audioplayer);
            instance.register("audio/x-gsm", R.string.category_audioplayer);
            instance.register("audio/x-mpegurl", R.string.category_audioplayer);
            instance.register("audio/x-ms-wma", R.string.category_audioplayer);
            instance.register("audio/x-ms-wax", R.string.category_audioplayer);
            instance.register("audio/x-pn-realaudio", R.string.category_audioplayer);
            instance.register("audio/x-realaudio", R.string.category_audioplayer);
            instance.register("audio/x-scpls", R.string.category_audioplayer);
            instance.register("audio/x-sd2", R.string.category_audioplayer);
            instance.register("audio/x-wav", R.string.category_audioplayer);
            instance.register("application/ogg", R.string.category_audioplayer);
            instance.register("application/x-flac", R.string.category_audioplayer);
        
            // Video hits also only set a flag. The Flash type is grouped with video here.
            instance.register("video", R.string.category_videoplayer);
            instance.register("video/3gpp", R.string.category_videoplayer);
            instance.register("video/dl", R.string.category_videoplayer);
            instance.register("video/dv", R.string.category_videoplayer);
            instance.register("video/fli", R.string.category_videoplayer);
            instance.register("video/m4v", R.string.category_videoplayer);
            instance.register("video/mpeg", R.string.category_videoplayer);
            instance.register("video/mp4", R.string.category_videoplayer);
            instance.register("video/quicktime", R.string.category_videoplayer);
            instance.register("video/vnd.mpegurl", R.string.category_videoplayer);
            instance.register("video/x-la-asf", R.string.category_videoplayer);
            instance.register("video/x-mng", R.string.category_videoplayer);
            instance.register("video/x-ms-asf", R.string.category_videoplayer);
            instance.register("video/x-ms-wm", R.string.category_videoplayer);
            instance.register("video/x-ms-wmv", R.string.category_videoplayer);
            instance.register("video/x-ms-wmx", R.string.category_videoplayer);
            instance.register("video/x-ms-wvx", R.string.category_videoplayer);
            instance.register("video/x-msvideo", R.string.category_videoplayer);
            instance.register("video/x-sgi-movie", R.string.category_videoplayer);
            instance.register("application/x-shockwave-flash", R.string.category_videoplayer);
            // application/x-dvi maps to the text category, not to video.
            instance.register("application/x-dvi", R.string.category_text);
        
            // The text category also covers several application types for LaTeX, Texinfo, RDF, RSS
            // and XHTML, registered at the end of this block.
            instance.register("text", R.string.category_text);
            instance.register("text/comma-separated-values", R.string.category_text);
            instance.register("text/css", R.string.category_text);
            instance.register("text/html", R.string.category_text);
            instance.register("text/h323", R.string.category_text);
            instance.register("text/iuls", R.string.category_text);
            instance.register("text/mathml", R.string.category_text);
            instance.register("text/plain", R.string.category_text);
            instance.register("text/richtext", R.string.category_text);
            instance.register("text/rtf", R.string.category_text);
            instance.register("text/texmacs", R.string.category_text);
            instance.register("text/tab-separated-values", R.string.category_text);
            instance.register("text/xml", R.string.category_text);
            instance.register("text/x-bibtex", R.string.category_text);
            instance.register("text/x-boo", R.string.category_text);
            instance.register("text/x-c++hdr", R.string.category_text);
            instance.register("text/x-c++src", R.string.category_text);
            instance.register("text/x-chdr", R.string.category_text);
            instance.register("text/x-component", R.string.category_text);
            instance.register("text/x-csh", R.string.category_text);
            instance.register("text/x-csrc", R.string.category_text);
            instance.register("text/x-dsrc", R.string.category_text);
            instance.register("text/x-haskell", R.string.category_text);
            instance.register("text/x-java", R.string.category_text);
            instance.register("text/x-literate-haskell", R.string.category_text);
            instance.register("text/x-moc", R.string.category_text);
            instance.register("text/x-pascal", R.string.category_text);
            instance.register("text/x-pcs-gcd", R.string.category_text);
            instance.register("text/x-setext", R.string.category_text);
            instance.register("text/x-tcl", R.string.category_text);
            instance.register("text/x-tex", R.string.category_text);
            instance.register("application/x-latex", R.string.category_text);
            instance.register("application/x-texinfo", R.string.category_text);
            instance.register("application/rdf+xml", R.string.category_text);
            instance.register("application/rss+xml", R.string.category_text);
            instance.register("application/xhtml+xml", R.string.category_text);
        
            // The archiver category includes Android package archives and disk images.
            instance.register("application/rar", R.string.category_archiver);
            instance.register("application/zip", R.string.category_archiver);
            instance.register("application/vnd.android.package-archive", R.string.category_archiver);
            instance.register("application/x-apple-diskimage", R.string.category_archiver);
            instance.register("application/x-cpio", R.string.category_archiver);
            instance.register("application/x-debian-package", R.string.category_archiver);
            instance.register("application/x-gtar", R.string.category_archiver);
            instance.register("application/x-iso9660-image", R.string.category_archiver);
            instance.register("application/x-lha", R.string.category_archiver);
            instance.register("application/x-lzh", R.string.category_archiver);
            instance.register("application/x-lzx", R.string.category_archiver);
            instance.register("application/x-tar", R.string.category_archiver);
        
            // The office category covers OpenDocument, Microsoft Office, StarDivision and Sun XML
            // types, among others.
            instance.register("application/vnd.oasis.opendocument.database", R.string.category_office);
            instance.register("application/vnd.oasis.opendocument.formula", R.string.category_office);
            instance.register("application/vnd.oasis.opendocument.graphics", R.string.category_office);
            instance.register("application/vnd.oasis.opendocument.graphics-template", R.string.category_office);
            instance.register("application/vnd.oasis.opendocument.image", R.string.category_office);
            instance.register("application/vnd.oasis.opendocument.spreadsheet", R.string.category_office);
            instance.register("application/vnd.oasis.opendocument.spreadsheet-template", R.string.category_office);
            instance.register("application/vnd.oasis.opendocument.text", R.string.category_office);
            instance.register("application/vnd.oasis.opendocument.text-master", R.string.category_office);
            instance.register("application/vnd.oasis.opendocument.text-template", R.string.category_office);
            instance.register("application/vnd.oasis.opendocument.text-web", R.string.category_office);
            instance.register("application/msword", R.string.category_office);
            instance.register("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.string.category_office);
            instance.register("application/vnd.openxmlformats-officedocument.wordprocessingml.template", R.string.category_office);        
            // This key is registered twice. put replaces the value, so the map still holds one
            // entry for it.
            instance.register("application/vnd.ms-excel", R.string.category_office);
            instance.register("application/vnd.ms-excel", R.string.category_office);
            instance.register("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.string.category_office);
            instance.register("application/vnd.openxmlformats-officedocument.spreadsheetml.template", R.string.category_office);
            instance.register("application/vnd.ms-powerpoint", R.string.category_office);
            instance.register("application/vnd.openxmlformats-officedocument.presentationml.presentation", R.string.category_office);
            instance.register("application/vnd.openxmlformats-officedocument.presentationml.template", R.string.category_office);
            instance.register("application/vnd.openxmlformats-officedocument.presentationml.slideshow", R.string.category_office);
            instance.register("application/vnd.rim.cod", R.string.category_office);
            instance.register("application/vnd.smaf", R.string.category_office);
            instance.register("application/vnd.stardivision.calc", R.string.category_office);
            instance.register("application/vnd.stardivision.draw", R.string.category_office);
            instance.register("application/vnd.stardivision.impress", R.string.category_office);
            instance.register("application/vnd.stardivision.math", R.string.category_office);
            instance.register("application/vnd.stardivision.writer", R.string.category_office);
            instance.register("application/vnd.stardivision.writer-global", R.string.category_office);
            instance.register("application/vnd.sun.xml.calc", R.string.category_office);
            instance.register("application/vnd.sun.xml.calc.template", R.string.category_office);
            instance.register("application/vnd.sun.xml.draw", R.string.category_office);
            instance.register("application/vnd.sun.xml.draw.template", R.string.category_office);
            instance.register("application/vnd.sun.xml.impress", R.string.category_office);
            instance.register("application/vnd.sun.xml.impress.template", R.string.category_office);
            instance.register("application/vnd.sun.xml.math", R.string.category_office);
            instance.register("application/vnd.sun.xml.writer", R.string.category_office);
            instance.register("application/vnd.sun.xml.writer.global", R.string.category_office);
            instance.register("application/vnd.sun.xml.writer.template", R.string.category_office);
            instance.register("application/vnd.visio", R.string.category_office);
        
            // Model types have their own category.
            instance.register("model", R.string.category_modeling);
            instance.register("model/iges", R.string.category_modeling);
            instance.register("model/mesh", R.string.category_modeling);
        
            // PDF is the only type in its category.
            instance.register("application/pdf", R.string.category_pdf);
        }
        return instance;
    }
    
    /**
     * A later call for the same MIME string overwrites the earlier mapping, so the last
     * registration wins.
     */
    private void register(String mime, int resId) {
        categoryByMime.put(mime, resId);
    }
    
    /**
     * Returns -1 when none of the types is in the table. The TreeSet iterates in ascending string
     * order, so the first non-media type alphabetically decides the category. Media flags set
     * before that point still override it. For example, {"audio/mpeg", "text/plain"} sets the
     * audio flag, then stops at text, and the result is the audio player. {"application/pdf",
     * "audio/mpeg"} stops at PDF before seeing audio, so the result is the PDF category.
     */
    public final int getCategory(TreeSet mimeTypes) {
        int out = -1;
        Iterator it = mimeTypes.iterator();
        if (it != null) {
            boolean audio = false;
            boolean video = false;
            while (it.hasNext()) {
                // Types that are not in the table give null and are skipped.
                Integer id = (Integer)categoryByMime.get(it.next());
                if (id == null) {
                    continue;
                } else if (id == R.string.category_audioplayer) {
                    audio = true;
                } else if (id == R.string.category_videoplayer) {
                    video = true;
                } else {
                    // The first non-media category ends the scan. Audio or video types after it
                    // are never examined.
                    out = id;
                    break;
                }
            }
            // Both audio and video seen gives the combined media player category. Either flag
            // alone replaces any category found at the break.
            if (audio && video) {
                out = R.string.category_mediaplayer;
            } else if (audio) {
                out = R.string.category_audioplayer;
            } else if (video) {
                out = R.string.category_videoplayer;
            }
        }
        return out;
    }
}
