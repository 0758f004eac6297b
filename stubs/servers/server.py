#!/usr/bin/env python3
"""Stand-in for the servers the app's core talks to: the licence server (always refuses),
the update server and the few parts of Roblox's web API the core needs (who a cookie or a
user id is, avatar images, place names). Answers come from the files the run puts in --data DIR
(read on every request). Serves 127.0.0.1 only; prints "PORT <n>" as its first line.

  python3 server.py --data DIR [--port 0]
"""
import argparse
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = "."


def _read(name, default=None):
    try:
        with open(os.path.join(DATA, name), encoding="utf-8") as f:
            return json.load(f)
    except (OSError, ValueError):
        return default


def _user(u):
    return {"id": u.get("id"), "name": u.get("name", ""), "displayName": u.get("displayName", u.get("name", ""))}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def _send(self, code, body, ctype="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def _file(self, name, ctype):
        try:
            with open(os.path.join(DATA, name), "rb") as f:
                return self._send(200, f.read(), ctype)
        except OSError:
            return self._send(404, {"message": "not found"})

    def do_POST(self):
        n = int(self.headers.get("Content-Length") or 0)
        self.rfile.read(n)
        if self.path.split("?")[0] == "/licence/activate":
            return self._send(200, {"ok": False, "message": "คีย์ไม่ถูกต้อง หรือหมดอายุแล้ว"})
        self._send(404, {"message": "not found"})

    def do_GET(self):
        path = self.path.split("?")[0]
        users = _read("users.json", [])
        if path == "/update/latest":
            info = _read("update.json")
            return self._send(200, info) if info is not None else self._send(404, {"message": "no update"})
        if path == "/update/app.apk":
            return self._file("app.apk", "application/vnd.android.package-archive")
        if path == "/v1/users/authenticated":
            m = re.search(r"\.ROBLOSECURITY=([^;]*)", self.headers.get("Cookie") or "")
            for u in users:
                if m and m.group(1).strip() and u.get("cookie") == m.group(1).strip():
                    return self._send(200, _user(u))
            return self._send(401, {"message": "Authorization has been denied for this request."})
        m = re.fullmatch(r"/v1/users/(\d+)", path)
        if m:
            for u in users:
                if str(u.get("id")) == m.group(1):
                    return self._send(200, _user(u))
            return self._send(404, {"message": "The user id is invalid."})
        m = re.fullmatch(r"/avatar/(\d+)\.png", path)
        if m:
            return self._file(os.path.join("avatars", m.group(1) + ".png"), "image/png")
        m = re.fullmatch(r"/v1/places/(\d+)", path)
        if m:
            name = (_read("places.json", {}) or {}).get(m.group(1))
            return self._send(200, {"name": name}) if name else self._send(404, {"message": "unknown place"})
        self._send(404, {"message": "not found"})


def main():
    global DATA
    ap = argparse.ArgumentParser()
    ap.add_argument("--data", required=True)
    ap.add_argument("--port", type=int, default=0)
    a = ap.parse_args()
    DATA = a.data
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    srv.daemon_threads = True
    print("PORT %d" % srv.server_address[1], flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
