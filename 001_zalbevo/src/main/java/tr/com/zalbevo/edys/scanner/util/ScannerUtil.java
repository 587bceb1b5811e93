/*
 * Builds a PDF file name from the current time, an optional suffix chosen by the document type
 * letter and an index. For example, 'C' with index 3 gives the timestamp followed by "-Ek-3.pdf",
 * while 'A', 'Z' or any unlisted letter gives the timestamp followed by "-3.pdf".
 */
package tr.com.zalbevo.edys.scanner.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScannerUtil {
    
    /**
     * Shared by every call, with a day-month-year then hour-minute-second pattern.
     */
    public static SimpleDateFormat fileNameFormatter = new SimpleDateFormat("ddMMyyyy-HHmmss");
    
    public static String getPdfFileName(char evrakTur, int index) {
        String fileName = fileNameFormatter.format(new Date());
        switch (evrakTur) {
            case 'B':
                fileName += "-UstYazi";
                break;
            case 'C':
                fileName += "-Ek";
                break;
            case 'D':
                fileName += "-Ilgi";
                break;
            case 'E':
                fileName += "-Ilisik";
                break;
            case 'A':
            case 'Z':
            default:
                break;
        }
        fileName += "-" + index + ".pdf";
        return fileName;
    }
}
