/*
 * Checks the name's shape: eight digits, a dash, six digits, then "-Ek-" and the index for type
 * 'C', but only the index for 'A'.
 */
package tr.com.zalbevo.edys.scanner.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The PDF file name by document type. */
public class ScannerUtilTest {

    @Test
    public void nameCarriesTheTypeSuffixAndIndex() {
        String ek = ScannerUtil.getPdfFileName('C', 2);
        assertTrue(ek, ek.matches("\\d{8}-\\d{6}-Ek-2\\.pdf"));
        String plain = ScannerUtil.getPdfFileName('A', 1);
        assertTrue(plain, plain.matches("\\d{8}-\\d{6}-1\\.pdf"));
    }
}
