"""rf_core: the app's work. Keeps Roblox clone apps on a rooted phone in a chosen game.

State lives as JSON files in HOME (settings.json, key.json, state.json) plus rejoin_log.txt.
Phone commands run through subprocess (su, pm, am, pidof, settings, wm, renice); a clone's app data is
$ANDROID_DATA/data/<pkg> (default /data/data/<pkg>). Servers are reached at the base URL in env
RF_SERVER. Env RF_TIME_SCALE (float, default 1) multiplies every wait. Nothing is printed to stdout.
"""
import hashlib
import json
import math
import os
import re
import shlex
import subprocess
import threading
import time
import urllib.error
import urllib.request

PREFIX = "com.roblox."
TIMING = {"stuck": 60, "launch_gap": 45, "cooldown": 45, "confirm_gap": 20, "dead_n": 2, "abnormal": 300}
TOGGLES = ("layout_grid", "auto_restore", "anti_collide", "ram_wait", "protect", "watchdog", "boot_start",
           "low_gfx", "mute", "reclaim_on", "reclaim_hard", "cpu_calm", "powersave", "ps_dim", "ps_hz60", "ps_noanim")
DEFAULTS = dict({k: True for k in TOGGLES}, layout_mode="grid", layout_size="large", mass_wait_min=0,
                refresh_hours=0, fps_cap=0, reclaim_min=5, bloat_mb=0, open_ram_min=1000)
GAME = {"per_game": False, "place_id": "", "place_name": "", "server_mode": "normal", "link_text": "",
        "low_cap": 0, "check_interval": 60, "confirm_n": 4}
MODES = ("vip", "low", "low_same", "normal")
ROOM = {"vip": "ห้องส่วนตัว", "low": "ห้องคนน้อย", "low_same": "ห้องคนน้อย ห้องเดียวกัน", "normal": "ห้องปกติ"}
IN_GAME = "ในเกม"
LOW_MB = 500  # free RAM (MB) under which ram_wait waits and a hard reclaim may run
# powersave's rows: the phone settings each one holds while the run is on
POWER = {"ps_dim": (("system", "screen_brightness_mode", "0"), ("system", "screen_brightness", "20")),
         "ps_hz60": (("system", "peak_refresh_rate", "60.0"), ("system", "min_refresh_rate", "60.0")),
         "ps_noanim": tuple(("global", k, "0") for k in
                            ("window_animation_scale", "transition_animation_scale", "animator_duration_scale"))}
BOOT = ("#!/system/bin/sh\n# RF REJOIN: resume the rejoin run after a reboot\n"
        "until [ \"$(getprop sys.boot_completed)\" = 1 ]; do sleep 5; done\n"
        "am start-foreground-service -n com.garlatix.v2/com.garlatix.v2.KeepService --ez boot true\n")
_lock = threading.RLock()
_run = {"thread": None, "stop": None, "rt": {}}


# ---------- files, shell, http ----------
def _path(name):
    return os.path.join(os.path.expanduser("~"), name)


def _load(name):
    try:
        with open(_path(name), encoding="utf-8") as f:
            return json.load(f)
    except (OSError, ValueError):
        return {}


def _save(name, data):
    with _lock:
        tmp = _path(name + ".tmp")
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(data, f, ensure_ascii=False)
        os.replace(tmp, _path(name))


def _update(name, fn):
    with _lock:
        d = _load(name)
        fn(d)
        _save(name, d)
        return d


def _settings():
    s = dict(DEFAULTS, **GAME, pool=[], assign={}, chosen=None)
    s.update(_load("settings.json"))
    s["timing"] = dict(TIMING, **(s.get("timing") or {}))
    return s


def _sh(args, timeout=30):
    try:
        p = subprocess.run(args, capture_output=True, text=True, timeout=timeout, stdin=subprocess.DEVNULL)
        return p.returncode, p.stdout, p.stderr
    except (OSError, subprocess.SubprocessError) as e:
        return 127, "", str(e)


def _su(cmd):
    return _sh(["su", "-c", cmd])


def _http(path, body=None, headers=None, timeout=10):
    base = os.environ.get("RF_SERVER", "").rstrip("/")
    if not base:
        raise RuntimeError("ยังไม่ได้ตั้งที่อยู่เซิร์ฟเวอร์ (RF_SERVER)")
    data = None if body is None else _j(body).encode("utf-8")
    req = urllib.request.Request(base + path, data, dict(headers or {}, **{"Content-Type": "application/json"}))
    try:  # no proxy: RF_SERVER is the one address the core talks to
        with urllib.request.build_opener(urllib.request.ProxyHandler({})).open(req, timeout=timeout) as r:
            return r.status, r.read()
    except urllib.error.HTTPError as e:
        return e.code, e.read()
    except (urllib.error.URLError, OSError) as e:
        raise ConnectionError("ติดต่อเซิร์ฟเวอร์ไม่ได้ (%s)" % getattr(e, "reason", e)) from None


def _j(obj):
    return json.dumps(obj, ensure_ascii=False)


def _json(raw):
    try:
        return json.loads(raw.decode("utf-8"))
    except ValueError:
        return {}


def _int(v, default=0):
    try:
        return int(float(str(v).strip()))
    except (TypeError, ValueError):
        return default


def _bool(v):
    return v if isinstance(v, bool) else str(v).strip().lower() in ("true", "1", "on", "yes")


def _scale():
    try:
        return max(0.0, float(os.environ.get("RF_TIME_SCALE") or 1.0))
    except ValueError:
        return 1.0


def _log(text):
    with _lock:  # one line per event; trimmed to its last 1000 lines when it grows past 200 kB
        p = _path("rejoin_log.txt")
        big = os.path.exists(p) and os.path.getsize(p) > 200_000
        keep = "".join(x + "\n" for x in _log_tail(999)) if big else ""
        with open(p, "w" if big else "a", encoding="utf-8") as f:
            f.write(keep + time.strftime("%H:%M:%S ") + text + "\n")


def _log_tail(n=30):
    try:
        with open(_path("rejoin_log.txt"), encoding="utf-8") as f:
            return [x.rstrip("\n") for x in f.readlines()[-n:]]
    except OSError:
        return []


# ---------- phone ----------
def _clones():
    out = _sh(["pm", "list", "packages"])[1]
    return sorted(x.strip()[8:] for x in out.splitlines() if x.strip().startswith("package:" + PREFIX))


def _screen(pkg, clones):
    return "จอ %d" % (clones.index(pkg) + 1) if pkg in clones else pkg


def _root():
    return _su("true")[0] == 0


def _data(*parts):
    return os.path.join(os.environ.get("ANDROID_DATA", "/data"), *parts)


def _cookie_path(pkg):
    return _data("data", pkg, "shared_prefs", "roblox_cookie")


def _write(f, text):
    """Writes a file on the phone through su (app data folders are root's)."""
    return _su("mkdir -p %s && printf '%%s' %s > %s" % (shlex.quote(os.path.dirname(f)), shlex.quote(text),
                                                       shlex.quote(f)))


def _pids(pkg):
    return _su("pidof " + shlex.quote(pkg))[1].split()


def _undo(cmd):
    """Remembers the su command that puts back what the run changed on the phone (run in reverse at stop)."""
    _update("state.json", lambda d: d.setdefault("undo", []).append(cmd))


def _cookie(pkg):
    rc, out, _ = _su("cat " + shlex.quote(_cookie_path(pkg)) + " 2>/dev/null")
    return out.strip() if rc == 0 else ""


def _alive(pkg):
    return bool(_pids(pkg))


def _force_stop(pkg):
    _su("am force-stop " + shlex.quote(pkg))


def _api(path, cookie, body=None):
    """A Roblox web API call asked with a clone's own cookie, as its app asks it: (status, json)."""
    st, raw = _http(path, body, {"Cookie": ".ROBLOSECURITY=" + cookie})
    return st, _json(raw)


def _user(cookie):
    st, d = _api("/v1/users/authenticated", cookie)
    return d if st == 200 else None


def _presence(pkg):
    """The clone's account presence on Roblox's web API, asked with its own cookie: {userPresenceType (2 = in a
    game), placeId, gameId, ...}; {} when the account is unknown."""
    cookie = _cookie(pkg)
    uid = _who(pkg, cookie)[2]
    if not uid:
        return {}
    st, d = _api("/v1/presence/users", cookie, {"userIds": [_int(uid)]})
    return ((d.get("userPresences") or [{}]) if st == 200 else [{}])[0]


def _who(pkg, cookie=None):
    """(logged, name, uid) of a clone; the name is cached per cookie in state.json."""
    cookie = _cookie(pkg) if cookie is None else cookie
    if not cookie:
        return False, "", ""
    h = hashlib.sha256(cookie.encode()).hexdigest()[:16]
    c = _load("state.json").get("users", {}).get(pkg)
    if c and c.get("h") == h:
        return True, c.get("name", ""), c.get("uid", "")
    try:
        u = _user(cookie) or {}
    except Exception:
        return True, "", ""
    c = {"h": h, "name": u.get("name", ""), "uid": str(u.get("id", "") or "")}
    _update("state.json", lambda d: d.setdefault("users", {}).__setitem__(pkg, c))
    return True, c["name"], c["uid"]


def _chosen(s, clones):
    if s.get("chosen") is None:
        return [p for p in clones if _cookie(p)]
    return [p for p in clones if p in s["chosen"]]


# ---------- game ----------
def _parse_game(text):
    """-> (place_id, link) from a place id, a game link or a private-server link; ValueError if none."""
    t = str(text or "").strip()
    m = re.search(r"/games/(\d+)", t) or re.search(r"placeId=(\d+)", t, re.I)
    pid = m.group(1) if m else ""
    if "privateServerLinkCode" in t or "share?code" in t:
        return pid, t
    if t.isdigit():
        return t, ""
    if pid:
        return pid, ""
    raise ValueError("ไม่เข้าใจ ใส่ Place ID, ลิงก์เกม หรือลิงก์ห้องส่วนตัว")


def _place_name(pid):
    if not pid:
        return ""
    try:
        st, raw = _http("/v1/places/" + pid, timeout=5)
        return _json(raw).get("name", "") if st == 200 else ""
    except Exception:
        return ""


def _game_of(s, pkg):
    """The game a screen joins: {place_id, mode, link, name} or None."""
    if s["per_game"]:
        pool = s.get("pool") or []
        i = _int(s.get("assign", {}).get(pkg, 0))
        e = pool[i] if 0 <= i < len(pool) else (pool[0] if pool else None)
        return e and {"place_id": e.get("place_id", ""), "mode": e.get("mode", "normal"),
                      "link": e.get("link", "") if e.get("kind") == "link" else "", "name": e.get("name", "")}
    if not (s["place_id"] or s["link_text"]):
        return None
    return {"place_id": s["place_id"], "mode": s["server_mode"], "link": s["link_text"], "name": s["place_name"]}


def _pick(pkg, s, g):
    """The public server a fewer-players screen joins, from the place's servers on Roblox's games API: one with room
    (under low_cap when it is above 0); low: the emptiest that no other screen of the run is in; low_same: the one
    the run's other screens are in while it has room, else the emptiest. "" when none fits."""
    st, d = _api("/v1/games/%s/servers/Public?sortOrder=Asc&limit=100" % g["place_id"], _cookie(pkg))
    cap = _int(s["low_cap"])
    fit = [x for x in (d.get("data") or [] if st == 200 else []) if x.get("playing", 0) < x.get("maxPlayers", 0)
           and (cap <= 0 or x.get("playing", 0) < cap)]
    with _lock:
        others = {x["game_id"] or x["target"] for q, x in _run["rt"].items() if q != pkg} - {""}
    fit.sort(key=lambda x: (x["id"] not in others if g["mode"] == "low_same" else 0, x.get("playing", 0)))
    fit = [x for x in fit if g["mode"] == "low_same" or x["id"] not in others]
    return str(fit[0]["id"]) if fit else ""


def _vip_link(pkg, place):
    """The link of the account's own private server of the place, made at price 0 when it has none; None when
    Roblox refuses to make it (the game's VIP isn't free), "" when it can't be had."""
    cookie = _cookie(pkg)
    uid = _who(pkg, cookie)[2]
    st, d = _api("/v1/games/%s/private-servers" % place, cookie)
    own = [x for x in (d.get("data") or [] if st == 200 else []) if str((x.get("owner") or {}).get("id")) == uid]
    if own:
        st, d = _api("/v1/vip-servers/%s" % own[0]["vipServerId"], cookie)
    else:
        st, d = _api("/v1/games/multiget-place-details?placeIds=" + place, cookie)
        uni = d[0].get("universeId") if st == 200 and isinstance(d, list) and d else None
        st, d = _api("/v1/games/vip-servers/%s" % uni, cookie, {"name": "RF REJOIN", "expectedPrice": 0})
        if st == 400:
            return None
    return str(d.get("link") or "") if st == 200 else ""


def _uri(pkg, g, s):
    """The launch link: a pasted link as it is; VIP: the account's own private server's link; fewer players: the
    server that _pick chooses; otherwise, or when none fits, the plain place link."""
    if g["link"]:
        return g["link"]
    if g["mode"] == "vip":
        return _vip_link(pkg, g["place_id"])
    sid = _pick(pkg, s, g) if g["mode"] in ("low", "low_same") else ""
    _run["rt"][pkg]["target"] = sid
    return "roblox://experiences/start?placeId=%s&gameInstanceId=%s" % (g["place_id"], sid) if sid else \
        "roblox://placeId=" + g["place_id"]


def _room(g):
    return "" if not g else ROOM["vip"] if g["link"] else ROOM.get(g["mode"], ROOM["normal"])


def _game_text(s):
    if s["per_game"]:
        n = len(s.get("pool") or [])
        return "แยกเกมต่อจอ (%d เกมในคลัง)" % n if n else ""
    g = _game_of(s, "")
    if not g:
        return ""
    return (g["name"] or g["place_id"] or "ลิงก์ห้องส่วนตัว") + " · " + _room(g)


# ---------- the rejoin run ----------
def _set(pkg, wait, **kw):
    with _lock:
        _run["rt"][pkg].update(kw, next_at=time.time() + wait * _scale())


def _game_files(pkg, s):
    """low_gfx, mute and fps_cap written into the clone's Roblox settings before it opens."""
    if s["low_gfx"] or s["mute"]:
        f = _data("data", pkg, "files", "appData", "LocalStorage", "GlobalBasicSettings_13.xml")
        xml = _su("cat %s 2>/dev/null" % shlex.quote(f))[1] or \
            '<roblox version="4"><Item class="UserGameSettings"><Properties>\n</Properties></Item></roblox>\n'
        for on, tag, name, v in ((s["low_gfx"], "int", "GraphicsQualityLevel", 1),
                                 (s["low_gfx"], "token", "SavedQualityLevel", 1), (s["mute"], "float", "MasterVolume", 0)):
            row = '<%s name="%s">%s</%s>' % (tag, name, v, tag)
            xml, n = re.subn(r'<%s name="%s">[^<]*</%s>' % (tag, name, tag), row, xml) if on else (xml, 1)
            xml = xml if n else xml.replace("</Properties>", row + "\n</Properties>", 1)
        _write(f, xml)
    if _int(s["fps_cap"]) > 0:
        f = _data("data", pkg, "files", "exe", "ClientSettings", "ClientAppSettings.json")
        try:
            cfg = dict(json.loads(_su("cat %s 2>/dev/null" % shlex.quote(f))[1]))
        except (ValueError, TypeError):
            cfg = {}
        cfg["DFIntTaskSchedulerTargetFps"] = _int(s["fps_cap"])
        _write(f, _j(cfg))


def _protect(pids):
    """Keeps processes from the low-memory killer (oom_score_adj -1000) while the run is on."""
    for pid in pids:
        f = "/proc/%s/oom_score_adj" % pid
        old = _su("cat " + f)[1].strip() or "0"
        if _su("echo -1000 > " + f)[0] == 0:
            _undo("echo %s > %s" % (old, f))


def _tasks():
    """{package: (task id, visible)} from the activity manager's task list."""
    return {m.group(2): (m.group(1), m.group(3) == "true") for m in
            re.finditer(r"taskId=(\d+): ([\w.]+)/\S*.*?visible=(\w+)", _su("am stack list")[1])}


def _slots(s, n):
    """Window bounds (left, top, right, bottom) for n screens on the display by layout_mode."""
    size = re.findall(r"(\d+)x(\d+)", _su("wm size")[1])
    if not size or not n:
        return []
    w, h, mode = int(size[-1][0]), int(size[-1][1]), s["layout_mode"]
    if mode == "cascade":
        f = {"medium": 0.6, "small": 0.45}.get(s["layout_size"], 0.75)
        cw, ch = int(w * f), int(h * f)
        dx, dy = (w - cw) // max(1, n - 1), (h - ch) // max(1, n - 1)
        return [(i * dx, i * dy, i * dx + cw, i * dy + ch) for i in range(n)]
    cols = n if mode == "row" else 1 if mode == "column" else math.ceil(math.sqrt(n))
    cw, ch = w // cols, h // math.ceil(n / cols)
    return [(i % cols * cw, i // cols * ch, (i % cols + 1) * cw, (i // cols + 1) * ch) for i in range(n)]


def _launch(pkg, s, why):
    """Opens a screen's game; why is "" (first open), "rejoin" (counted), "refresh" or "move"."""
    g, label, r = _game_of(s, pkg), _screen(pkg, _clones()), _run["rt"][pkg]
    if why:
        _force_stop(pkg)
    if g:
        _game_files(pkg, s)
    try:
        uri = _uri(pkg, g, s) if g else ""
    except ConnectionError:
        uri = ""
    if uri is None:
        _log(label + " เกมนี้ห้อง VIP ไม่ฟรี สร้างห้องไม่ได้")
        return _set(pkg, s["timing"]["cooldown"], status="VIP ไม่ฟรี", level="bad",
                    detail="เกมนี้ห้อง VIP ไม่ฟรี จะลองใหม่")
    if not (uri and _su("am start%s -a android.intent.action.VIEW -d %s -p %s"
                        % (" --windowingMode 5" if r["slot"] else "", shlex.quote(uri), shlex.quote(pkg)))[0] == 0):
        _log(label + " เปิดเกมไม่ได้")
        return _set(pkg, s["timing"]["cooldown"], status="เปิดไม่ได้", level="bad", detail="เปิดเกมไม่ได้ จะลองใหม่")
    if why == "rejoin":
        d = _update("state.json", lambda d: d.setdefault("counts", {}).__setitem__(pkg, d["counts"].get(pkg, 0) + 1))
        _log("%s รีจอยครั้งที่ %d" % (label, d["counts"][pkg]))
    else:
        _log(label + (" เปิดเกมใหม่" if why else " เปิดเกม"))
    if s["protect"]:
        _protect(_pids(pkg))
    task = _tasks().get(pkg) if r["slot"] else None
    if task:
        _su("am task resize %s %d %d %d %d" % ((task[0],) + tuple(r["slot"])))
    _set(pkg, s["timing"]["confirm_gap"], fails=0, relaunch=False, why="", launched=time.time(), joined=0,
         game_id="", calm=False, room=_room(g), status="กำลังเข้าเกม", level="wait", detail="เปิดเกมแล้ว รอเข้าเกม")


def _ram_ok(pkg, s):
    """Before a screen opens: under open_ram_min free, reclaim then wait; with ram_wait, wait under LOW_MB."""
    free, need = _mem_free(), _int(s["open_ram_min"], 1000)
    if 0 <= free < need:
        _reclaim(s, free)
        why = "แรมว่าง %d MB ต่ำกว่า %d MB ล้างแรมแล้วรอก่อนเปิด" % (free, need)
    elif s["ram_wait"] and 0 <= free < LOW_MB:
        why = "แรมว่าง %d MB ต่ำกว่า %d MB รอก่อนเปิด" % (free, LOW_MB)
    else:
        return True
    if _run["rt"][pkg]["status"] != "รอแรมว่าง":
        _log("%s %s" % (_screen(pkg, _clones()), why))
    _set(pkg, 10, status="รอแรมว่าง", level="wait", detail=why)
    return False


def _reclaim(s, free):
    """Asks the screens that are in the game to trim their memory: light, or hard near full RAM with reclaim_hard."""
    level = "RUNNING_CRITICAL" if s["reclaim_hard"] and 0 <= free < LOW_MB else "RUNNING_MODERATE"
    done = [p for p, r in list(_run["rt"].items()) if r["status"] == IN_GAME]
    for p in done:
        _su("am send-trim-memory %s %s" % (shlex.quote(p), level))
    return done


def _check(pkg, s):
    r, t, now = _run["rt"][pkg], s["timing"], time.time()
    _update("state.json", lambda d: d.__setitem__("checks", d.get("checks", 0) + 1))
    g, alive, p = _game_of(s, pkg) or {}, _alive(pkg), {}
    if alive:
        try:
            p = _presence(pkg)
        except (ConnectionError, RuntimeError) as e:
            return _set(pkg, t["confirm_gap"], detail="เช็คสถานะไม่ได้ " + str(e))
    if p.get("userPresenceType") == 2 and (not g.get("place_id") or str(p.get("placeId")) == g["place_id"]):
        _set(pkg, max(1, _int(s["check_interval"], 60)), fails=0, out_since=None, joined=r["joined"] or now,
             game_id=str(p.get("gameId") or ""), status=IN_GAME, level="ok", detail="เช็คล่าสุด " + time.strftime("%H:%M:%S"))
        return _in_game(pkg, s, r, g)
    since = r["out_since"] or now
    out = now - since
    bad = out > t["abnormal"] * _scale()
    ab = "ผิดปกติ หลุดนาน %d วิ · " % (out / _scale() if _scale() else 0) if bad else ""
    if alive and not r["joined"]:
        if now - r["launched"] <= t["stuck"] * _scale():
            return _set(pkg, t["confirm_gap"], out_since=since, status="กำลังเข้าเกม", level="bad" if bad else "wait",
                        detail=ab + "รอเข้าเกม")
        _log("%s ค้างตอนโหลดเกิน %d วิ เปิดใหม่" % (_screen(pkg, _clones()), t["stuck"]))
        return _set(pkg, 0, out_since=since, relaunch=True, why="rejoin", status="ค้างตอนโหลด", level="bad",
                    detail=ab + "เปิดใหม่")
    what, n = ("หลุดจากเกม", max(1, _int(s["confirm_n"], 4))) if alive else ("แอปปิดอยู่", max(1, _int(t["dead_n"], 2)))
    f = r["fails"] + 1
    if f < n:
        _set(pkg, t["confirm_gap"], fails=f, out_since=since, status=what, level="bad" if bad else "wait",
             detail=ab + "ยืนยัน %d/%d" % (f, n))
    else:
        cd = t["cooldown"]
        _set(pkg, cd, fails=f, out_since=since, relaunch=True, why="rejoin", status=what, level="bad",
             detail=ab + "รอ %d วิ แล้วเข้าใหม่" % cd)
        _log("%s %s (ยืนยัน %d/%d) รอ %d วิ แล้วเข้าใหม่" % (_screen(pkg, _clones()), what, n, n, cd))
    _mass(s, now)


def _in_game(pkg, s, r, g):
    """Rules for a screen found in the game: anti_collide, bloat_mb, cpu_calm."""
    _mass(s, time.time())
    if s["anti_collide"] and g.get("mode") == "low" and r["game_id"]:
        for q, x in list(_run["rt"].items()):
            if q != pkg and x["status"] == IN_GAME and x["game_id"] == r["game_id"] and x["joined"] < r["joined"]:
                clones = _clones()
                other = _screen(q, clones)
                if _pick(pkg, s, g):
                    _log("%s ชนห้องกับ %s ออกแล้วเข้าห้องใหม่" % (_screen(pkg, clones), other))
                    return _set(pkg, 0, relaunch=True, why="move", status="ย้ายห้อง", level="wait",
                                detail="ชนห้องกับ " + other)
                if r["stay"] != r["game_id"]:  # no server to move to: it stays, and says so once
                    r["stay"] = r["game_id"]
                    _log("%s ชนห้องกับ %s ไม่มีห้องว่างให้ย้าย อยู่ห้องเดิม" % (_screen(pkg, clones), other))
                break
    mb = _ram_mb([pkg]).get(pkg, 0) if _int(s["bloat_mb"]) > 0 else 0
    if mb > _int(s["bloat_mb"]):
        _log("%s แรมบวม %d MB เกิน %d MB รีเฟรช" % (_screen(pkg, _clones()), mb, _int(s["bloat_mb"])))
        return _set(pkg, 0, relaunch=True, why="refresh", status="รีเฟรช", level="wait", detail="แรมบวม %d MB" % mb)
    pids = _pids(pkg) if s["cpu_calm"] and not r["calm"] else []
    if pids and _su("renice -n 10 -p " + " ".join(pids))[0] == 0:
        _undo("renice -n -10 -p " + " ".join(pids))
        r["calm"] = True


def _mass(s, now):
    """More than half of the screens out of the game at once: relaunches wait mass_wait_min minutes."""
    rt, wait = _run["rt"], _int(s["mass_wait_min"])
    out = sum(1 for x in list(rt.values()) if x["fails"] > 0)
    if out * 2 <= len(rt):
        _run["mass"] = False
    elif wait > 0 and not _run["mass"]:
        _run.update(mass=True, hold=now + wait * 60 * _scale())
        _log("หลุดพร้อมกัน %d/%d จอ รอ %d นาทีก่อนเข้าใหม่" % (out, len(rt), wait))


def _housekeep(s, now, stop):
    """Timed rules of the whole run: refresh_hours, reclaim, auto_restore."""
    rt, hours = _run["rt"], _int(s["refresh_hours"])
    if hours > 0 and now - _run["refreshed"] >= hours * 3600 * _scale():
        _run["refreshed"] = now
        _log("รีเฟรชทุกจอตามเวลา (ทุก %d ชม.) ปิดทุกจอ รอ 10 วิ แล้วเปิดใหม่" % hours)
        for p in list(rt):
            _force_stop(p)
        stop.wait(10 * _scale())
        for p in list(rt):
            _set(p, 0, relaunch=True, why="refresh", status="รอเปิด", level="wait", detail="รีเฟรชตามเวลา")
    free = _mem_free() if s["reclaim_on"] else -1
    gap = 60 if 0 <= free < _int(s["open_ram_min"], 1000) else _int(s["reclaim_min"], 5) * 60
    if s["reclaim_on"] and now - _run["reclaimed"] >= gap * _scale():
        _run["reclaimed"] = now
        done = _reclaim(s, free)
        if done:
            _log("ล้างแรม %d จอในเกม (แรมว่าง %d MB)" % (len(done), free))
    for p, (_, visible) in (_tasks().items() if s["auto_restore"] else ()):
        if p in rt and not visible:
            _su("am start -a android.intent.action.MAIN -c android.intent.category.LAUNCHER -p " + shlex.quote(p))
            _log(_screen(p, _clones()) + " ถูกย่อ ดึงหน้าต่างกลับแล้ว")


def _loop(stop):
    last = tick = -1e9
    while not stop.is_set():
        try:
            s, now = _settings(), time.time()
            if now >= tick:
                tick = now + 2 * _scale()
                _housekeep(s, now, stop)
            gap = s["timing"]["launch_gap"] * _scale()
            at, pkg = min((max(r["next_at"], last + gap, _run["hold"] if r["why"] == "rejoin" else 0)
                           if r["relaunch"] else r["next_at"], p) for p, r in _run["rt"].items())
            r = _run["rt"][pkg]
            if at > now:
                stop.wait(max(0.01, min(at - now, 1.0, tick - now)))
                continue
            if not r["relaunch"]:
                _check(pkg, s)
            elif _ram_ok(pkg, s):
                _launch(pkg, s, r["why"])
                last = time.time()
        except Exception as e:  # keep the run alive; the log tells what went wrong
            _log("ผิดพลาด: %s" % e)
            stop.wait(1.0)


def _running():
    t = _run["thread"]
    return t is not None and t.is_alive()


def start_rejoin():
    if _running():
        return "กำลังรีจอยอยู่แล้ว"
    if not os.path.exists(_path("key.json")):
        return "ต้องใส่คีย์ก่อนถึงจะเริ่มรีจอยได้"
    s, clones = _settings(), _clones()
    if not _game_of(s, ""):
        return "ยังไม่ได้ตั้งเกม ไปที่แท็บ เกม ก่อน"
    if not clones:
        return "ไม่เจอโคลน Roblox ในเครื่องนี้"
    if not _root():
        return "ยังไม่ได้อนุญาต root ให้แอป"
    chosen = _chosen(s, clones)
    if not chosen:
        return "ยังไม่ได้เลือกจอ หรือยังไม่มีจอที่ล็อกอิน"
    now = time.time()
    slots = _slots(s, len(chosen)) if s["layout_grid"] else []
    _run["rt"] = {p: {"next_at": now, "relaunch": True, "why": "", "target": "", "stay": "", "launched": 0, "fails": 0,
                      "out_since": now, "joined": 0, "game_id": "", "calm": False, "slot": slots[i] if slots else None,
                      "status": "รอเปิด", "level": "wait", "detail": "", "room": ""} for i, p in enumerate(chosen)}
    _run.update(refreshed=now, reclaimed=now, hold=0, mass=False)
    _update("state.json", lambda d: d.update(running=True, started=now, since=time.strftime("%H:%M"), checks=0))
    _log("เริ่มรีจอย %d จอ" % len(chosen))
    for k, rows in POWER.items() if s["powersave"] else ():
        for ns, key, v in rows if s[k] else ():
            old = _su("settings get %s %s" % (ns, key))[1].strip()
            if _su("settings put %s %s %s" % (ns, key, v))[0] == 0:
                _undo("settings delete %s %s" % (ns, key) if old in ("", "null") else
                      "settings put %s %s %s" % (ns, key, shlex.quote(old)))
    if s["protect"]:
        _protect([os.getpid()])
    boot = _data("adb", "service.d", "rf_rejoin.sh")
    if s["boot_start"] and _write(boot, BOOT)[0] == 0 and _su("chmod 755 " + shlex.quote(boot))[0] == 0:
        _undo("rm -f " + shlex.quote(boot))
    stop = threading.Event()
    t = threading.Thread(target=_loop, args=(stop,), name="rejoin", daemon=True)
    _run.update(thread=t, stop=stop)
    t.start()
    return ""


def resume_run(boot=False):
    """KeepService's start (START_STICKY, or the boot script's): a run that was started and never stopped goes on
    after the app's process was killed (watchdog, at most 3 times in 30 minutes) or after a reboot (boot_start)."""
    st, s, now, boot = _load("state.json"), _settings(), time.time(), _bool(boot)
    if _running() or not st.get("running"):
        return "" if _running() else "ไม่มีรอบรีจอยที่ค้างอยู่"
    recent = [x for x in st.get("resumes", []) if now - x < 1800 * _scale()]
    if not (s["boot_start"] if boot else s["watchdog"] and len(recent) < 3):
        _log("ไม่เปิดรีจอยต่อหลัง" + ("รีบูต" if boot else "แอปโดนปิด"))
        stop_rejoin(False)
        return "ไม่เปิดรีจอยต่อ"
    if not boot:
        _update("state.json", lambda d: d.update(resumes=recent + [now]))
    _log("เครื่องรีบูต เปิดรีจอยต่อ" if boot else "แอปโดนปิด เปิดรีจอยต่อ (ครั้งที่ %d/3 ใน 30 นาที)" % (len(recent) + 1))
    return start_rejoin()


def stop_rejoin(close_games=True):
    was = _running()
    if _run["stop"]:
        _run["stop"].set()
    if _run["thread"]:
        _run["thread"].join(30)
    for cmd in reversed(_load("state.json").get("undo", [])):
        _su(cmd)
    for p in (list(_run["rt"]) or _clones()) if _bool(close_games) else []:
        _force_stop(p)
    _update("state.json", lambda d: d.update(running=False, undo=[]))
    if was:
        _log("หยุดรีจอย" + (" ปิดเกมแล้ว" if _bool(close_games) else " (ไม่ปิดเกม)"))
    _run.update(thread=None, stop=None, rt={})
    return "หยุดแล้ว"


def _mem_free():
    try:
        with open("/proc/meminfo") as f:
            return int(re.search(r"MemAvailable:\s*(\d+)", f.read()).group(1)) // 1024
    except (OSError, AttributeError):
        return -1


def status():
    s, st, clones = _settings(), _load("state.json"), _clones()
    running, counts, now = _running(), st.get("counts", {}), time.time()
    items, who = [], {p: _who(p) for p in clones}
    rt = dict(_run["rt"]) if running else {}
    ram = _ram_mb(list(rt))
    for p in (list(rt) if running else clones):
        logged, name, uid = who.get(p) or _who(p)
        dup = bool(uid) and sum(1 for w in who.values() if w[2] == uid) > 1  # one account on two screens
        it = {"screen": _screen(p, clones), "name": name, "uid": uid, "package": p, "count": counts.get(p, 0),
              "ram": ram.get(p, 0), "dup": dup, "next": -1}
        if running:
            with _lock:
                r = dict(rt[p])
            nxt = int(r["next_at"] - now + 0.999) if not r["relaunch"] else -1
            it.update(status=r["status"], level=r["level"], detail=r["detail"], room=r["room"], next=max(nxt, 0))
        else:
            g = _game_of(s, p)
            it.update(status="เปิดอยู่" if _alive(p) else "ไม่ได้เปิด", level="", room=_room(g),
                      detail="" if logged else "ยังไม่ได้ล็อกอิน")
        items.append(it)
    inn = sum(1 for i in items if i["status"] == IN_GAME)
    free, used = _mem_free() if running else -1, [v for v in ram.values() if v > 0]
    doc = {
        "running": running, "since": st.get("since", "") if running else "",
        "uptime": int(now - st.get("started", now)) if running else 0, "checks": st.get("checks", 0) if running else 0,
        "ram": free, "game": _game_text(s), "items": items,
        "message": "กำลังรีจอย · ในเกม %d/%d จอ" % (inn, len(items)) if running else "หยุดอยู่",
        "key_left": _load("key.json").get("left", ""), "log": _log_tail()}
    if used and free >= 0:  # how many screens the free memory plus what the open ones hold would fit
        avg = sum(used) // len(used)
        doc["ram_est"] = {"avg": avg, "cap": (free + sum(used)) // avg, "want": len(items)}
    return _j(doc)


def _ram_mb(pkgs):
    """MB of memory (Pss) that each package's processes hold, read through su."""
    if not pkgs:
        return {}
    rc, out, _ = _su("for p in %s; do s=0; for i in $(pidof $p); do v=$(awk '/^Pss:/{print $2}' "
                     "/proc/$i/smaps_rollup 2>/dev/null); s=$((s+${v:-0})); done; echo \"$p $s\"; done" % " ".join(pkgs))
    return {p: int(kb) // 1024 for p, _, kb in (line.partition(" ") for line in out.splitlines()) if kb.isdigit()}


# ---------- key ----------
def set_key(key):
    key = str(key or "").strip()
    if not key:
        return "ยังไม่ได้ใส่คีย์"
    rc, out, _ = _su("settings get secure android_id")
    device = out.strip()
    if rc != 0 or not device or device == "null":
        raise RuntimeError("อ่านรหัสเครื่องไม่ได้ ต้องอนุญาต root ให้แอปก่อน")
    try:
        code, raw = _http("/licence/activate", {"key": key, "device": device})
    except ConnectionError as e:
        raise ConnectionError("ตรวจคีย์ไม่ได้ " + str(e)) from None
    reply = _json(raw)
    if code == 200 and reply.get("ok") is True:
        _save("key.json", {"key": key, "left": str(reply.get("left", ""))})
        return ("ใส่คีย์สำเร็จ " + str(reply.get("left") or reply.get("message") or "")).strip()
    return str(reply.get("message") or "คีย์ไม่ถูกต้อง (%d)" % code)


def key_state():
    k = _load("key.json")
    return _j({"skip": os.path.exists(_path("key.json")), "key": k.get("key", "")})


def key_status():
    k = _load("key.json")
    key = k.get("key", "")
    masked = key[:4] + "•" * 4 + key[-4:] if len(key) > 8 else "•" * len(key)
    return _j({"has": bool(key), "masked": masked, "left": k.get("left", "")})


def setup_flags():
    s, clones, root = _settings(), _clones(), _root()
    logged = sum(1 for p in clones if _cookie(p)) if root else 0
    return _j({"root": root, "clones": len(clones), "logged": logged, "game": bool(_game_of(s, "")),
                       "key": os.path.exists(_path("key.json")), "old_tool": _alive("com.termux")})


# ---------- settings ----------
def settings():
    s = _settings()
    return _j(dict({k: s[k] for k in DEFAULTS}, timing=s["timing"]))


def game_settings():
    s = _settings()
    pool = [dict(e, index=i) for i, e in enumerate(s["pool"])]
    return _j(dict({k: s[k] for k in GAME}, pool=pool))


def set_setting(key, value):
    key = str(key)
    s = _settings()
    if key.startswith("timing."):
        k = key[7:]
        if k not in TIMING or _int(value, -1) < 0:
            return "ค่าไม่ถูกต้อง: " + key
        s["timing"][k] = _int(value)
        return _put(s)
    base = dict(DEFAULTS, **GAME)
    if key not in base:
        return "ไม่รู้จักค่า " + key
    d = base[key]
    if isinstance(d, bool):
        s[key] = _bool(value)
    elif isinstance(d, int):
        if _int(value, None) is None:
            return "ค่าไม่ถูกต้อง: " + key
        s[key] = _int(value)
    else:
        s[key] = str(value)
    return _put(s)


def _put(s):
    _save("settings.json", s)
    return ""


def reset_timings():
    s = _settings()
    s["timing"] = dict(TIMING)
    return _put(s) or "คืนค่าเวลาเริ่มต้นแล้ว"


def clear_counts():
    _update("state.json", lambda d: d.update(counts={}))
    return "ล้างแล้ว"


def delete_all_data():
    """Deletes the core's game, settings, counts and log (not the key record, not the clones' logins)."""
    stop_rejoin(False)
    for n in ("settings.json", "state.json", "rejoin_log.txt", "update.apk"):
        try:
            os.remove(_path(n))
        except OSError:
            pass
    return "ลบข้อมูลแล้ว"


def save_game(text, server_mode="normal", check_interval=60, confirm_n=4, low_cap=0):
    s = _settings()
    try:
        pid, link = _parse_game(text) if str(text or "").strip() else ("", "")
    except ValueError as e:
        return str(e)
    mode = str(server_mode) if str(server_mode) in MODES else "normal"
    s.update(place_id=pid, link_text=link, place_name=_place_name(pid) if pid else "",
             server_mode="vip" if link else mode,
             check_interval=max(1, _int(check_interval, 60)), confirm_n=max(1, _int(confirm_n, 4)),
             low_cap=max(0, _int(low_cap, 0)))
    return _put(s) or "บันทึกแล้ว"


def pool_add(text):
    s = _settings()
    try:
        pid, link = _parse_game(text)
    except ValueError as e:
        return str(e)
    name = _place_name(pid)
    e = {"kind": "link", "mode": "vip", "place_id": pid, "name": name or "ห้องส่วนตัว", "link": link} if link \
        else {"kind": "game", "mode": "normal", "place_id": pid, "name": name or "Place " + pid}
    s["pool"].append(e)
    return _put(s) or "เพิ่มเข้าคลังแล้ว"


def pool_set_mode(index, mode):
    s, i = _settings(), _int(index, -1)
    if not 0 <= i < len(s["pool"]) or str(mode) not in ("normal", "low", "low_same"):
        return "ตั้งแบบห้องไม่ได้"
    s["pool"][i]["mode"] = str(mode)
    return _put(s) or "ตั้งแบบห้องแล้ว"


def pool_remove(index):
    s, i = _settings(), _int(index, -1)
    if not 0 <= i < len(s["pool"]):
        return "ไม่เจอรายการนี้ในคลัง"
    del s["pool"][i]
    s["assign"] = {p: (v - 1 if v > i else v) for p, v in s["assign"].items() if v != i}
    return _put(s) or "ลบออกจากคลังแล้ว"


def picker_config():
    s = _settings()
    return _j({"per_game": s["per_game"], "pool": [dict(e, index=i) for i, e in enumerate(s["pool"])],
                       "assign": s["assign"]})


def screens():
    s, clones = _settings(), _clones()
    chosen = _chosen(s, clones)
    out = []
    for n, p in enumerate(clones, 1):
        logged, name, _ = _who(p)
        out.append({"n": n, "package": p, "name": name, "logged": logged, "chosen": p in chosen})
    return _j(out)


def set_screen(package, chosen):
    s, clones = _settings(), _clones()
    cur = _chosen(s, clones)
    cur = [p for p in cur if p != package] + ([str(package)] if _bool(chosen) and package in clones else [])
    s["chosen"] = sorted(cur)
    return _put(s)


def assign_game(package, pool_index):
    s, i = _settings(), _int(pool_index, -1)
    if 0 <= i < len(s["pool"]):
        s["assign"][str(package)] = i
    else:
        s["assign"].pop(str(package), None)
    return _put(s)


# ---------- clones and logins ----------
def scan_clones():
    return _j({"clones": _clones()})


def clone_list():
    return _j([{"n": n, "logged": bool(_cookie(p)), "package": p} for n, p in enumerate(_clones(), 1)])


def accounts():
    clones, items = _clones(), []
    for n, p in enumerate(clones, 1):
        logged, name, uid = _who(p)
        items.append({"name": name, "status": "ล็อกอินอยู่" if logged else "ยังไม่ได้ล็อกอิน", "package": p,
                      "uid": uid, "screen": "จอ %d" % n})
    m = sum(1 for i in items if i["status"] == "ล็อกอินอยู่")
    msg = "โคลน %d ตัว · ล็อกอินแล้ว %d ตัว" % (len(clones), m) if clones else "ไม่เจอโคลน Roblox ในเครื่องนี้"
    return _j({"message": msg, "items": items})


def _clean_cookie(c):
    c = str(c or "").strip()
    return c.split("=", 1)[1].strip() if c.startswith(".ROBLOSECURITY=") else c


def check_cookie(cookie):
    c = _clean_cookie(cookie)
    if not c:
        return _j({"ok": False, "message": "ยังไม่ได้ใส่คุกกี้"})
    try:
        u = _user(c)
    except Exception as e:
        return _j({"ok": False, "message": str(e)})
    ok = bool(u and u.get("name"))
    return _j({"ok": ok, "message": u["name"] if ok else "คุกกี้ใช้ไม่ได้ หรือหมดอายุแล้ว"})


def put_cookie(package, cookie):
    c, clones = _clean_cookie(cookie), _clones()
    if package not in clones:
        return "ไม่เจอโคลน " + str(package)
    if not c or not re.fullmatch(r"[\x21-\x7e]+", c):
        return "คุกกี้ไม่ถูกต้อง"
    _force_stop(package)
    rc, _, err = _write(_cookie_path(package), c)
    if rc != 0:
        return "ใส่ไอดีไม่ได้ (ต้องมี root) " + err.strip()
    _, name, _ = _who(package, c)
    return "ใส่ไอดี %sให้%s แล้ว" % (name + " " if name else "", _screen(package, clones))


def put_cookies(start_n, text):
    clones = _clones()[max(1, _int(start_n, 1)) - 1:]
    lines = [_clean_cookie(x) for x in str(text or "").splitlines() if x.strip()]
    done = bad = 0
    for c in lines:
        if done >= len(clones):
            break
        if json.loads(check_cookie(c))["ok"] and put_cookie(clones[done], c).startswith("ใส่ไอดี "):
            done += 1
        else:
            bad += 1
    left = len(lines) - done - bad
    return "ใส่ไอดีแล้ว %d จอ" % done + (" · ใช้ไม่ได้ %d อัน" % bad if bad else "") + \
        (" · ไม่มีจอให้ใส่ %d อัน" % left if left else "")


def logout(package):
    clones = _clones()
    if package not in clones:
        return "ไม่เจอโคลน " + str(package)
    _force_stop(package)
    if _su("rm -f " + shlex.quote(_cookie_path(package)))[0] != 0:
        return "ออกจากระบบไม่ได้ (ต้องมี root)"
    return "ออกจากระบบ%s แล้ว" % _screen(package, clones)


def logout_all():
    clones = _clones()
    bad = sum(1 for p in clones if not logout(p).endswith("แล้ว"))
    return "ออกจากระบบทุกจอแล้ว (%d จอ)" % len(clones) if not bad else "ออกจากระบบไม่ได้ %d จอ" % bad


def avatar_url(uid):
    base = os.environ.get("RF_SERVER", "").rstrip("/")
    return "%s/avatar/%s.png" % (base, uid) if base and str(uid).strip() else ""


# ---------- update ----------
def check_update(version_code):
    mine = _int(version_code)
    code, raw = _http("/update/latest")
    if code == 404:
        return _j({"newer": False, "version_code": mine, "version_name": ""})
    if code != 200:
        raise RuntimeError("เช็คอัปเดตไม่ได้ (%d)" % code)
    d = _json(raw)
    vc = _int(d.get("version_code"))
    return _j({"newer": vc > mine, "version_code": vc, "version_name": str(d.get("version_name", ""))})


def install_update():
    try:
        code, raw = _http("/update/app.apk", timeout=120)
    except Exception as e:
        return "ดาวน์โหลดอัปเดตไม่ได้ " + str(e)
    if code != 200:
        return "ดาวน์โหลดอัปเดตไม่ได้ (%d)" % code
    f = _path("update.apk")
    with open(f, "wb") as fh:
        fh.write(raw)
    rc, out, err = _su("pm install -r " + shlex.quote(f))
    return "ok" if "Success" in out else "ติดตั้งไม่สำเร็จ " + (out + err).strip()
