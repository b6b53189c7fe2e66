/*
 * Returns fixed string arrays: one http image URL, thumbnail and full-size image paths that all
 * point into one folder under the app's external files directory, and a list of examination names.
 * Each call builds a new array, so a caller can change the array it gets without affecting later
 * calls. Nothing here touches the database or the file system; the paths are only strings, and
 * none of them is checked for existence. The file names use three-digit, zero-padded counters.
 */
package de.prilevex.database;

public class DataManager {
	
	/**
	 * Returns a single-element array whose only entry is an http URL of one JPEG image.
	 */
	public static String[] getTestData(){
		String[] data = {"http://testhost.example/prilevex/xray3.jpg"};
		return data;
	}
	
	
	/**
	 * Gibt ein String Array mit Pfaden zu Vorschaubildern zurück.
	 * Der Parameter wird nicht verwendet.
	 * @return Aufnahmen String Array.
	 */
	public static String[] getTestAufnahmenData(String query){
		
        // Holds two thumbnail paths, thumb000 and thumb001, which are the same first two entries
        // that getThumbTestData returns. The query argument has no effect on the result.
        String[] data = {"/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb000.jpg", 
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb001.jpg",
                        };		
		
		return data;
	}
	
	/**
	 * Gibt die einzelne Untersuchungsarten zurück.
	 * @return Untersuchungsarten String Array
	 */
	public static String[] getTestUntersuchungenData(){
		// Holds six labels: three combine a modality with a body region, and the next three repeat
		// those labels with " 2" appended, in the same order.
		String[] data = {"CT HWS Bandscheibe", "MRT Schulter", "Röntgen Schulter", "CT HWS Bandscheibe 2", "MRT Schulter 2", "Röntgen Schulter 2"};
		return data;
		
	}
	
    /**
     * Returns twenty thumbnail paths, thumb000 to thumb019, all in the same folder as the files
     * from getImageTestData.
     */
    public static String[] getThumbTestData(){
        String[] data = {"/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb000.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb001.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb002.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb003.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb004.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb005.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb006.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb007.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb008.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb009.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb010.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb011.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb012.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb013.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb014.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb015.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb016.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb017.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb018.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/thumb019.jpg"};
        
        return data;
    }
	
    /**
     * Returns twenty full-size image paths, ima000 to ima019. Entry i matches entry i of
     * getThumbTestData by number, so both arrays can be read with one index.
     */
    public static String[] getImageTestData(){
        String[] data = {"/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima000.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima001.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima002.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima003.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima004.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima005.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima006.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima007.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima008.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima009.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima010.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima011.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima012.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima013.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima014.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima015.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima016.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima017.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima018.jpg",
                        "/sdcard/Android/data/de.prilevex/files/img/7694f4a66316e53c8cdd9d9954bd611d/ima019.jpg"};
        
        return data;
    }
    
}
