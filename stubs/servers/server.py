#!/usr/bin/env python3
"""Stand-in for the servers the app's core talks to: the licence server (always refuses),
the update server and the few parts of Roblox's web API the core needs (who a cookie or a
user id is, avatar images, place names, presence, a place's public servers, an account's
private servers). Answers come from the files the run puts in --data DIR (read on every request:
places.json {place id: name, or {"name", "universeId", "vipPrice"}}, servers.json {place id:
{server id: other players}}) and from the joins of the stand-in Roblox clients
(stubs/device/roblox-client): a join lands in the server that its private link names (an
account's private server by its code, else one of that link's own), in the public server that
its gameInstanceId names (none when that one is full or gone), or else in the first public server
with room, a new one when none has room; its heartbeats keep it there. A public server is listed
while it has players. POST /test/disconnect {"userId"} is the stand-in's own call: it drops an
account from its game while its client stays open. Serves 127.0.0.1 only; prints "PORT <n>" first.

  python3 server.py --data DIR [--port 0]
"""
import argparse
import json
import os
import re
import sys
import threading
import time
import urllib.parse
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = "."
MAX_PLAYERS = 20
GAMES = {}  # game id -> {"place": place id, "key": "public" | "link:<link>" | "vip:<private server id>"}
VIPS = {}  # private server id -> {"place", "owner": user id, "name", "code": its link's code}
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


def _place(pid):
    p = (_read("places.json", {}) or {}).get(str(pid))
    return p if isinstance(p, dict) else {"name": p} if p else None


def _public(place):
    """A place's public servers that have players: those of servers.json plus the clients' own."""
    others = dict((_read("servers.json", {}) or {}).get(place) or {})
    for g, v in GAMES.items():
        if v["key"] == "public" and v["place"] == place:
            others.setdefault(g, 0)
    out = [{"id": g, "maxPlayers": MAX_PLAYERS, "playing": int(n) + _players(g)} for g, n in others.items()]
    return [x for x in out if x["playing"] > 0]


def _join(req):
    """The game server that a client's join lands in (None when the server it names is full or gone)."""
    link, place, want = str(req.get("link") or ""), str(req.get("place_id") or ""), req.get("game_id")
    if link:
        code = re.search(r"(?:code|privateServerLinkCode)=(\w+)", link)
        vip = next((v for v in VIPS.values() if code and v["code"] == code.group(1)), None)
        key = "vip:%s" % vip["id"] if vip else "link:" + link
        place = vip["place"] if vip else (re.search(r"/games/(\d+)", link) or re.search(r"placeId=(\d+)", link) or
                                          [None, ""])[1]
        found = [g for g, v in GAMES.items() if v["key"] == key]
    else:
        key, found = "public", [x["id"] for x in _public(place) if x["playing"] < MAX_PLAYERS]
        if want:
            if want not in found:
                return None
            found = [want]
    if found:
        GAMES.setdefault(found[0], {"place": place, "key": key})
        return found[0]
    gid = "%s-%d" % (place or "private", len(GAMES) + 1)
    GAMES[gid] = {"place": place, "key": key}
    return gid


def _vip(v):
    return {"id": v["id"], "name": v["name"], "link": "https://www.roblox.com/share?code=%s&type=Server" % v["code"]}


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
                    w["game"] = _join(req)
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
            m = re.fullmatch(r"/v1/games/vip-servers/(\d+)", path)
            if m and me:
                place = next((p for p in (_read("places.json", {}) or {})
                              if str(_place(p).get("universeId", p)) == m.group(1)), None)
                if place is None:
                    return self._send(404, {"errors": [{"message": "The universe is invalid."}]})
                if _place(place).get("vipPrice", 0) != req.get("expectedPrice"):
                    return self._send(400, {"errors": [{"message": "The expected price does not match."}]})
                vid = len(VIPS) + 1
                VIPS[vid] = {"id": vid, "place": place, "owner": me["id"], "name": str(req.get("name") or ""),
                             "code": uuid.uuid4().hex}
                return self._send(200, _vip(VIPS[vid]))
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
            name = (_place(m.group(1)) or {}).get("name")
            return self._send(200, {"name": name}) if name else self._send(404, {"message": "unknown place"})
        query = urllib.parse.parse_qs(urllib.parse.urlsplit(self.path).query)
        m = re.fullmatch(r"/v1/games/(\d+)/servers/Public", path)
        if m:
            with LOCK:
                data = sorted(_public(m.group(1)), key=lambda x: x["playing"],
                              reverse=query.get("sortOrder") == ["Desc"])
            return self._send(200, {"previousPageCursor": None, "nextPageCursor": None, "data": data})
        if path == "/v1/games/multiget-place-details":
            ids = [p for p in ",".join(query.get("placeIds", [])).split(",") if _place(p)]
            return self._send(200, [{"placeId": int(p), "name": _place(p).get("name", ""),
                                     "universeId": int(_place(p).get("universeId", p))} for p in ids])
        me, m = self._me(), re.fullmatch(r"/v1/games/(\d+)/private-servers", path)
        v = re.fullmatch(r"/v1/vip-servers/(\d+)", path)
        with LOCK:
            if m and me:
                mine = [x for x in VIPS.values() if x["owner"] == me["id"] and x["place"] == m.group(1)]
                return self._send(200, {"data": [{"vipServerId": x["id"], "name": x["name"], "owner": _user(me)}
                                                 for x in mine]})
            if v and me and VIPS.get(int(v.group(1)), {}).get("owner") == me["id"]:
                return self._send(200, _vip(VIPS[int(v.group(1))]))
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
