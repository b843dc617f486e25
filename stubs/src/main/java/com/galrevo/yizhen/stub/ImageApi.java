package com.galrevo.yizhen.stub;

import com.google.gson.JsonObject;

import java.util.Iterator;

/**
 * Image uploads (tools.HttpFileAsycTask posts multipart/form-data, field "file", to
 * "<image host>/upload" and reads {"res":"0","url":...}) and the uploaded images served back.
 */
class ImageApi {

	static void register(Router r, final YiServer s) {
		r.post("upload", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Request.Upload file = req.files.get("file");
				if (file == null) {
					Iterator<Request.Upload> it = req.files.values().iterator();
					file = it.hasNext() ? it.next() : null;
				}
				if (file == null || file.data.length == 0) {
					throw new ApiError("100", "没有上传文件");
				}
				YiServer.Image img = s.storeImage(file.fileName, file.contentType, file.data);
				String url = req.origin() + "/images/" + img.name;
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("url", url);
				JsonObject data = new JsonObject();
				data.addProperty("url", url);
				o.add("data", data);
				return Answer.json(o);
			}
		});

		r.get("images/{name}", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				YiServer.Image img = s.image(req.pathVar("name"));
				if (img == null) {
					return Answer.json(404, Answer.envelope("404", "没有这张图片"));
				}
				return Answer.bytes(img.contentType, img.data);
			}
		});
	}
}
