#!/usr/bin/env python3
"""Stand-in for the servers the app's core talks to: the licence server (always refuses),
the update server and the few parts of Roblox's web API the core needs (who a cookie or a
user id is, avatar images, place names, presence). Answers come from the files the run puts in
--data DIR (read on every request) and from the joins of the stand-in Roblox clients
(stubs/device/roblox-client): each join gets a game server by room type (a private link: that
link's own; VIP: the account's own; fewer players: the emptiest public one but the one to avoid,
a new one when all are at the cap; normal: the first public one with room), and its heartbeats
keep it there. POST /test/disconnect {"userId"} is the stand-in's own call: it drops an account
from its game while its client stays open. Serves 127.0.0.1 only; prints "PORT <n>" first.

  python3 server.py --data DIR [--port 0]
"""
import argparse
import json
import os
import re
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = "."
MAX_PLAYERS = 20
GAMES = {}  # game id -> {"place": place id, "key": "public" | "link:<link>" | "vip:<user id>"}
WHERE = {}  # user id -> {"game": game id or None (disconnected), "until": end of its client's last heartbeat}
LOCK = threading.Lock()


def _read(name, default=None):
    try:
        with open(os.path.join(DATA, name), encoding="utf-8") as f:
            return json.load(f)
    except (OSError, ValueError):
        return default


def _user(u):
    return {"id": u.get("id"), "name": u.get("name", ""), "displayName": u.get("displayName", u.get("name", ""))}


def _players(gid):
    return sum(1 for w in WHERE.values() if w["game"] == gid and w["until"] > time.time())


def _join(uid, req):
    """The game server that a client's join lands in, by its room type."""
    link, mode, place = str(req.get("link") or ""), req.get("mode"), str(req.get("place_id") or "")
    if link or mode == "vip":
        key = "link:" + link if link else "vip:%s" % uid
        place = (re.search(r"/games/(\d+)", link) or re.search(r"placeId=(\d+)", link) or [None, place])[1]
        found = [g for g, v in GAMES.items() if v["key"] == key]
    else:
        cap = int(req.get("cap") or 0) or MAX_PLAYERS
        found = [g for g, v in GAMES.items() if v["key"] == "public" and v["place"] == place and g != req.get("avoid")
                 and _players(g) < cap]
        key = "public"
        if mode in ("low", "low_same"):
            found.sort(key=_players)
    if found:
        return found[0]
    gid = "%s-%d" % (place or "private", len(GAMES) + 1)
    GAMES[gid] = {"place": place, "key": key}
    return gid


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

    def _me(self):
        m = re.search(r"\.ROBLOSECURITY=([^;]*)", self.headers.get("Cookie") or "")
        for u in _read("users.json", []):
            if m and m.group(1).strip() and u.get("cookie") == m.group(1).strip():
                return u
        return None

    def do_POST(self):
        n = int(self.headers.get("Content-Length") or 0)
        try:
            req = json.loads(self.rfile.read(n) or b"{}")
        except ValueError:
            return self._send(400, {"message": "bad json"})
        path, me, now = self.path.split("?")[0], self._me(), time.time()
        if path == "/licence/activate":
            return self._send(200, {"ok": False, "message": "คีย์ไม่ถูกต้อง หรือหมดอายุแล้ว"})
        with LOCK:
            if path in ("/client/join", "/client/heartbeat"):
                if not me:
                    return self._send(401, {"message": "Authorization has been denied for this request."})
                w = WHERE.setdefault(me["id"], {"game": None, "until": 0})
                if path == "/client/join":
                    w["game"] = _join(me["id"], req)
                w["until"] = now + float(req.get("ttl") or 10)
                return self._send(200, {"gameId": w["game"]})
            if path == "/v1/presence/users":
                out = []
                for uid in req.get("userIds") or []:
                    w = WHERE.get(uid) if isinstance(uid, int) else None
                    on, g = w is not None and w["until"] > now, w and GAMES.get(w["game"])
                    p = {"userPresenceType": (2 if g else 1) if on else 0, "userId": uid, "lastLocation": ""}
                    if on and g:
                        p.update(placeId=int(g["place"]) if g["place"] else None, rootPlaceId=None, gameId=w["game"])
                    out.append(p)
                return self._send(200, {"userPresences": out})
            if path == "/test/disconnect" and req.get("userId") in WHERE:
                WHERE[req["userId"]]["game"] = None
                return self._send(200, {"ok": True})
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
            me = self._me()
            return self._send(200, _user(me)) if me else \
                self._send(401, {"message": "Authorization has been denied for this request."})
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
