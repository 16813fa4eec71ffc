#!/usr/bin/env python3
"""Stand-in for the app's wallpaper server, which can't be had here.

Serves the wallpapers of data/wallpapers.json and their files from data/upload/:
  GET  /api/wallpapers?tags=T   JSON array of the wallpapers whose tags hold T (all when T is empty)
  POST /api/download?image_id=ID  raises that wallpaper's downloads count (kept in memory)
  GET  /upload/NAME             the file
"{base}" in a wallpaper's image_url becomes this server's own address.
The port is a setting: WALLPAPER_SERVER_PORT (default 8787), or the first argument.
"""
import json
import mimetypes
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
UPLOAD = os.path.join(HERE, "data", "upload")
with open(os.path.join(HERE, "data", "wallpapers.json"), encoding="utf-8") as f:
    WALLPAPERS = json.load(f)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def send(self, code, body, content_type="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        if url.path == "/api/wallpapers":
            tag = query.get("tags", [""])[0].strip().lower()
            base = "http://" + self.headers.get("Host", "localhost")
            found = [dict(w, image_url=w["image_url"].replace("{base}", base)) for w in WALLPAPERS
                     if not tag or tag in [t.strip().lower() for t in w["tags"].split(",")]]
            self.send(200, json.dumps(found).encode())
        elif url.path.startswith("/upload/"):
            path = os.path.join(UPLOAD, os.path.basename(url.path))
            if not os.path.isfile(path):
                self.send(404, b'{"error": "not found"}')
                return
            with open(path, "rb") as file:
                body = file.read()
            self.send(200, body, mimetypes.guess_type(path)[0] or "application/octet-stream")
        else:
            self.send(404, b'{"error": "not found"}')

    def do_POST(self):
        url = urlparse(self.path)
        image_id = parse_qs(url.query).get("image_id", [""])[0]
        match = [w for w in WALLPAPERS if w["image_id"] == image_id]
        if url.path != "/api/download" or not match:
            self.send(404, b'{"error": "not found"}')
            return
        match[0]["downloads"] += 1
        self.send(200, json.dumps({"image_id": image_id, "downloads": match[0]["downloads"]}).encode())


if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("WALLPAPER_SERVER_PORT", "8787"))
    print("wallpaper server on port", port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
