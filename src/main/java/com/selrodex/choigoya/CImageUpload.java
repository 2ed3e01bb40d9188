/*
 * Sends one JPEG and its JSON to the given URL in a single multipart POST and returns the response
 * body as text. The body is written by hand. Each part opens with a boundary line, the file is
 * streamed straight from disk, and a closing boundary ends the body. Any reply other than 200
 * throws IOException, and once the connection is opened the finally block releases it.
 */
package com.selrodex.choigoya;

import com.myliib.Util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Uploads an image with its JSON as a multipart/form-data POST: the field "json" holds the JSON and
 * the field "uploaded_file" the file.
 */
public class CImageUpload
{
    public static String HttpFileUpload(String url, String filePath, String json) throws IOException
    {
        // The clock keeps the boundary distinct between uploads; the header and every delimiter
        // below must use this same string.
        String boundary = "----choigoya" + System.currentTimeMillis();
        File file = new File(filePath);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            try (OutputStream out = conn.getOutputStream())
            {
                Write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n" + json + "\r\n");
                Write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
                // Streams the file without loading it into memory; a missing file throws
                // NoSuchFileException, an IOException, before any response is read.
                Files.copy(file.toPath(), out);
                // The leading CRLF ends the file bytes, and the two trailing hyphens mark the
                // final delimiter.
                Write(out, "\r\n--" + boundary + "--\r\n");
            }

            // Read only after the output stream is closed, which completes the request body.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("upload failed : HTTP " + code);
            }

            try (InputStream in = conn.getInputStream())
            {
                return Util.ReadText(in);
            }
        }
        finally
        {
            conn.disconnect();
        }
    }

    private static void Write(OutputStream out, String text) throws IOException
    {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
