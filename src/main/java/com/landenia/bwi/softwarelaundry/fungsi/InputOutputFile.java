/*
 * Writes and reads whole text files under the directory returned by Umum.getLokasiData(), or under
 * a subfolder of it. The directory is created if it is missing. A write replaces the file's
 * contents and reports success as a boolean. A read returns the content as one string, and this is
 * empty if the file is missing. Line breaks are lost on reading, so text written with newlines
 * comes back joined into one line.
 */
package com.landenia.bwi.softwarelaundry.fungsi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class InputOutputFile {
    public boolean writeFile(String sFileName, String text){
        try {
            // The result of mkdirs is not checked; if the folder can't be made, the FileWriter
            // below throws IOException and the method returns false.
            File root = new File(Umum.getLokasiData());
            if (!root.exists()) {
                //jika tidak ada maka kita buat
                root.mkdirs();
            }
            File file = new File(root, sFileName);
            // FileWriter without an append flag truncates an existing file, so each call replaces
            // the whole content, and append just writes into the emptied file.
            FileWriter writer = new FileWriter(file);
            try {
                writer.append(text);
                writer.flush();
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            // The error is printed, and false tells the caller that the write failed.
            e.printStackTrace();
            return false;
        }
    }

    public String readFile(String sFileName){
        //----- baca file dari HP
        StringBuilder text = new StringBuilder();
        // br stays null when the file doesn't exist, so finally only closes a reader that was
        // opened.
        BufferedReader br = null;
        try {
            File root = new File(Umum.getLokasiData());
            if (!root.exists()) {
                //jika tidak ada maka kita buat
                root.mkdirs();
            }
            File file = new File(root, sFileName);
            // A missing file is not an error here and gives an empty string. If an IOException
            // happens partway through, the lines read before it are still returned.
            if (file.exists()) {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips line terminators and none are added back, so a file holding
                    // "a\nb" is returned as "ab".
                    text.append(line);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        //-----
        return text.toString();
    }

    public boolean writeFile(String subfolder,String sFileName, String text){
        try {
            // The subfolder is joined to the data location with no separator between them, so a
            // location of "/data/" and a subfolder of "nota" give "/data/nota/".
            File root = new File(Umum.getLokasiData()+subfolder+File.separator);
            if (!root.exists()) {
                //jika tidak ada maka kita buat
                root.mkdirs();
            }
            File file = new File(root, sFileName);
            FileWriter writer = new FileWriter(file);
            try {
                writer.append(text);
                writer.flush();
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Works like the one-argument readFile, but reads from the subfolder path built the same way
     * as in the matching writeFile.
     */
    public String readFile(String subfolder,String sFileName){
        //----- baca file dari HP
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        try {
            File root = new File(Umum.getLokasiData()+subfolder+File.separator);
            if (!root.exists()) {
                //jika tidak ada maka kita buat
                root.mkdirs();
            }
            File file = new File(root, sFileName);
            if (file.exists()) {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        //-----
        return text.toString();
    }
}
