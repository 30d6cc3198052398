/*
 * Stores one int as decimal text in a file and reads it back. Errors are printed, not thrown, so
 * callers must check results.
 */
package com.calmeria.rd.kiosk.hw.sprial.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class IntFileManager {
    // เขียนค่า int ลงไฟล์
    public static void writeInt(File file, int number) {
        try (FileWriter writer = new FileWriter(file, false)){ // false = เขียนทับ, true = append
            writer.write(Integer.toString(number));
            writer.flush();
            System.out.println("เขียนค่า " + number + " ลงไฟล์ " + file.getAbsolutePath() + " เรียบร้อย");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // อ่านค่า int จากไฟล์
    public static int readInt(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // Only the first line matters; anything after it is ignored.
            String line = reader.readLine();
            if (line != null && !line.isEmpty()) {
                // trim lets stray spaces or a trailing carriage return pass, so " 42 " reads as
                // 42.
                return Integer.parseInt(line.trim());
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        // The same -1 comes back for a missing file, an empty first line or text that is not a
        // number, so a stored -1 cannot be told apart from a failure.
        return -1; // คืนค่า -1 ถ้าอ่านไม่ได้
    }

}
