// Stand-in for Google Mobile Vision's text recognizer: runs the tesseract command on the frame.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class TextRecognizer {
    private final Context context;

    TextRecognizer(Context context) {
        this.context = context;
    }

    /** Whether text recognition can run: true when tesseract runs. */
    public boolean isOperational() {
        try {
            // Unlike Mobile Vision, whose recognizer reports whether its on-device text model is
            // available, this stub is operational only when a tesseract command starts on the host
            // and exits with status 0; a missing command gives false.
            Process process = new ProcessBuilder("tesseract", "--version").start();
            drain(process);
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Returns the frame's text blocks, keyed 0..n-1 in tesseract's order. Each block with words in
     * tesseract's TSV output (level 2) becomes one block.
     */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<TextBlock>();
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png", context.getCacheDir());
            OutputStream out = new FileOutputStream(png);
            try {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            // This stub reads text by running the host's tesseract on a temporary PNG copy of the
            // frame, not Mobile Vision's on-device model, so results depend on the installed
            // tesseract.
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "tsv").start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            // TSV columns: level page block par line word left top width height conf text
            Rect box = null;
            StringBuilder text = null;
            boolean newLine = false;
            String row;
            while ((row = reader.readLine()) != null) {
                String[] cols = row.split("\t", -1);
                if (cols.length < 12 || cols[0].equals("level")) {
                    continue;
                }
                int level = Integer.parseInt(cols[0]);
                if (level == 2) {
                    add(blocks, text, box);
                    int left = Integer.parseInt(cols[6]);
                    int top = Integer.parseInt(cols[7]);
                    box = new Rect(left, top, left + Integer.parseInt(cols[8]), top + Integer.parseInt(cols[9]));
                    text = new StringBuilder();
                    newLine = false;
                } else if (level == 4) {
                    newLine = true;
                } else if (level == 5 && text != null) {
                    String word = cols[11].trim();
                    if (word.length() > 0) {
                        if (text.length() > 0) {
                            text.append(newLine ? "\n" : " ");
                        }
                        text.append(word);
                        newLine = false;
                    }
                }
            }
            add(blocks, text, box);
            reader.close();
            process.waitFor();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            if (png != null) {
                png.delete();
            }
        }
        return blocks;
    }

    /** Releases the recognizer; tesseract holds nothing between calls. */
    public void release() {
    }

    private static void add(SparseArray<TextBlock> blocks, StringBuilder text, Rect box) {
        // blocks without words (e.g. pictures) are left out
        if (text != null && text.length() > 0) {
            blocks.put(blocks.size(), new TextBlock(text.toString(), box));
        }
    }

    private static void drain(Process process) throws IOException {
        while (process.getInputStream().read() != -1) {
        }
    }

    /** Builder for a recognizer. */
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context);
        }
    }
}
