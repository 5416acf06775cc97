package com.melretro.wkpaintview.io;

import com.melretro.wkpaintview.view.PathManager;
import com.melretro.wkpaintview.view.SerPath;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Writes the strokes of a PathManager to a file as an SVG document of the canvas size. Each stroke
 * becomes one path made of its outline segments, filled in the pen colour and alpha.
 */
public class PathFileWriter {

    public void write(String file, PathManager pathManager) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(toSvg(pathManager));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String toSvg(PathManager pathManager) {
        int width = pathManager.getCanvasWidth();
        int height = pathManager.getCanvasHeight();
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\"" + width
                + "\" height=\"" + height + "\" viewBox=\"0 0 " + width + " " + height + "\">\n");
        for (SerPath sp : pathManager.getPaths()) {
            ArrayList<String> segments = sp.getSegments();
            // Fewer than three points give no outline.
            if (segments.isEmpty()) {
                continue;
            }
            StringBuilder d = new StringBuilder();
            for (String segment : segments) {
                if (d.length() > 0) {
                    d.append(' ');
                }
                d.append(segment);
            }
            sb.append("<path d=\"" + d + "\" fill=\"" + String.format("#%06x", sp.getColor() & 0xFFFFFF)
                    + "\" fill-opacity=\"" + (sp.getPen().getAlpha() / 255f) + "\"/>\n");
        }
        sb.append("</svg>\n");
        return sb.toString();
    }
}
