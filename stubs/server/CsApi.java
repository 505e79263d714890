/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the cs (content
 * storage) service: multipart upload (/api/cs/v0.1/public, fields file1..fileN, reply: a JSON
 * array of the stored files' URLs in part order), crash log upload (applogs), downloads
 * (share/<id>, private/<id>, public/<id>), and /files/<name>, which serves an uploaded file or, for names
 * the seed lists that nothing was uploaded under, a small placeholder (a solid-colour PNG for images);
 * other names are not found.
 */
package server;

import com.google.gson.JsonArray;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import javax.imageio.ImageIO;

class CsApi {

    private static final String CS = "/api/cs/v0.1/";

    static void register(Router r, final Store s) {
        r.post(CS + "public", req -> upload(s, req));
        r.get(CS + "public/{id}", req -> file(s, req.path("id")));
        r.post(CS + "applogs", req -> uploadLog(s, req));
        r.get(CS + "share/{id}", req -> file(s, req.path("id")));
        r.get(CS + "private/{id}", req -> {
            s.user(req);
            return file(s, req.path("id"));
        });
        r.get("/files/{name}", req -> file(s, req.path("name")));
    }

    private static Object upload(Store s, Req req) throws ApiError {
        s.user(req);
        JsonArray paths = new JsonArray();
        for (Req.Part part : req.parts()) {
            if (part.filename != null) {
                paths.add("/files/" + save(s, part));
            }
        }
        if (paths.size() == 0) {
            throw ApiError.badRequest("没有上传文件");
        }
        return paths;
    }

    private static Object uploadLog(Store s, Req req) throws ApiError {
        int saved = 0;
        for (Req.Part part : req.parts()) {
            if (part.filename != null) {
                save(s, part);
                saved++;
            }
        }
        if (saved == 0) {
            throw ApiError.badRequest("没有上传文件");
        }
        return UcApi.result(true);
    }

    private static String save(Store s, Req.Part part) throws ApiError {
        String base = new File(part.filename.replace('\\', '/')).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        String name = s.newId("f") + "_" + (base.isEmpty() ? "file" : base);
        try {
            Files.write(new File(s.uploadDir, name).toPath(), part.data);
        } catch (IOException e) {
            throw new ApiError(500, 50050001, "文件保存失败", String.valueOf(e));
        }
        return name;
    }

    static Object file(Store s, String name) throws ApiError {
        if (name == null || name.contains("..") || name.contains("/")) {
            throw ApiError.notFound("文件不存在");
        }
        String lower = name.toLowerCase(Locale.ROOT);
        File f = new File(s.uploadDir, name);
        try {
            if (f.isFile()) {
                return new StubServer.Raw(200, contentType(lower), Files.readAllBytes(f.toPath()));
            }
            if (!s.seedNames("/files/" + name)) {
                throw ApiError.notFound("文件不存在");
            }
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
                return new StubServer.Raw(200, "image/png", placeholderPng(name));
            }
        } catch (IOException e) {
            throw new ApiError(500, 50050002, "文件读取失败", String.valueOf(e));
        }
        return new StubServer.Raw(200, contentType(lower),
                ("placeholder file " + name + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static String contentType(String lower) {
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".html")) return "text/html;charset=UTF-8";
        if (lower.endsWith(".txt") || lower.endsWith(".log")) return "text/plain;charset=UTF-8";
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (lower.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** A 64x64 PNG of one colour, picked from the name so different names look different. */
    private static byte[] placeholderPng(String name) throws IOException {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
