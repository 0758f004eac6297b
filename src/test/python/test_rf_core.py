"""The core's own rules, against the phone and server stand-ins (stubs/)."""
import json, os, shutil, subprocess, sys, tempfile, time, unittest, urllib.request

REPO = os.path.abspath(os.path.join(os.path.dirname(__file__), "../../.."))
sys.path.insert(0, os.path.join(REPO, "src/main/python"))
import rf_core  # noqa: E402

A, B = "com.roblox.client", "com.roblox.clienu"


class CoreTest(unittest.TestCase):
    @classmethod
    def setUpClass(cls):
        cls.tmp = tempfile.mkdtemp()
        data = os.path.join(cls.tmp, "srv")
        os.makedirs(data)
        with open(os.path.join(data, "users.json"), "w") as f:
            json.dump([{"id": 42, "name": "Ploy", "cookie": "C1"}, {"id": 43, "name": "Nok", "cookie": "C2"},
                       {"id": 44, "name": "Mai", "cookie": "C3"}], f)
        with open(os.path.join(data, "places.json"), "w") as f:
            json.dump({"606": "Blox Farm", "707": "Low", "708": "Low Cap", "709": "Same",
                       "710": {"name": "Paid", "vipPrice": 100}}, f)
        cls.data = data
        cls.srv = subprocess.Popen([sys.executable, os.path.join(REPO, "stubs/servers/server.py"), "--data", data],
                                   stdout=subprocess.PIPE, text=True)
        port = cls.srv.stdout.readline().split()[1]
        os.environ.update(RF_SERVER="http://127.0.0.1:" + port, RF_TIME_SCALE="0.01",
                          PATH=os.path.join(REPO, "stubs/device") + os.pathsep + os.environ["PATH"])

    @classmethod
    def tearDownClass(cls):
        cls.srv.terminate()
        cls.srv.wait()
        shutil.rmtree(cls.tmp)

    def setUp(self):
        d = tempfile.mkdtemp(dir=self.tmp)
        self.phone = os.path.join(d, "phone")
        for p in (A, B):
            os.makedirs(os.path.join(self.phone, "data/data", p, "shared_prefs"))
            self.write("packages/" + p, "Roblox")
        self.write("secure/android_id", "a1b2c3")
        self.write("data/data/%s/shared_prefs/roblox_cookie" % A, "C1")
        os.makedirs(os.path.join(d, "home"))
        os.environ.update(HOME=os.path.join(d, "home"), RF_PHONE=self.phone,
                          ANDROID_DATA=os.path.join(self.phone, "data"))

    def tearDown(self):
        rf_core.stop_rejoin(True)
        os.environ["RF_TIME_SCALE"] = "0.01"

    def read(self, rel):
        with open(os.path.join(self.phone, rel)) as f:
            return f.read()

    def key(self):
        with open(os.path.join(os.environ["HOME"], "key.json"), "w") as f:
            json.dump({"key": "K", "left": "เหลือ 29 วัน"}, f)

    def run_with(self, mode="normal", confirm_n=4, cookie_b="C2", place="606", low_cap=0, **settings):
        """Starts a run behind the key in the place with both clones logged in and the given settings."""
        self.key()
        if cookie_b:
            self.write("data/data/%s/shared_prefs/roblox_cookie" % B, cookie_b)
        rf_core.save_game(place, mode, 20, confirm_n, low_cap)
        for k, v in settings.items():
            self.assertEqual(rf_core.set_setting(k.replace("__", "."), v), "")
        self.assertEqual(rf_core.start_rejoin(), "")

    def server(self, path, body):
        req = urllib.request.Request(os.environ["RF_SERVER"] + path, json.dumps(body).encode())
        return json.loads(urllib.request.urlopen(req).read())

    def pid(self, pkg):
        return self.read("run/%s.pid" % pkg).strip() if os.path.exists(os.path.join(self.phone, "run", pkg + ".pid")) else ""

    def log_has(self, text):
        return lambda s: any(text in x for x in s["log"])

    def write(self, rel, text):
        p = os.path.join(self.phone, rel)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, "w") as f:
            f.write(text)

    def test_set_key_refused_and_no_root(self):
        self.assertEqual(rf_core.set_key("ABCD-1234"), "คีย์ไม่ถูกต้อง หรือหมดอายุแล้ว")
        self.assertFalse(json.loads(rf_core.key_state())["skip"])
        self.write("no_root", "")
        with self.assertRaisesRegex(RuntimeError, "อ่านรหัสเครื่องไม่ได้"):
            rf_core.set_key("ABCD-1234")

    def test_status_stopped_two_clones(self):
        st = json.loads(rf_core.status())
        self.assertFalse(st["running"])
        self.assertEqual(st["log"], [])
        self.assertEqual([(i["screen"], i["name"], i["uid"], i["status"], i["dup"]) for i in st["items"]],
                         [("จอ 1", "Ploy", "42", "ไม่ได้เปิด", False), ("จอ 2", "", "", "ไม่ได้เปิด", False)])
        self.write("data/data/%s/shared_prefs/roblox_cookie" % B, "C1")  # one account on both screens
        self.assertEqual([i["dup"] for i in json.loads(rf_core.status())["items"]], [True, True])

    def test_start_refused_without_key(self):
        rf_core.save_game("606", "normal", 60, 4, 0)
        self.assertIn("คีย์", rf_core.start_rejoin())

    def test_run_relaunches_killed_clone(self):
        with open(os.path.join(os.environ["HOME"], "key.json"), "w") as f:
            json.dump({"key": "K", "left": "เหลือ 29 วัน"}, f)
        self.assertIn("ยังไม่ได้ตั้งเกม", rf_core.start_rejoin())
        rf_core.save_game("606", "normal", 20, 2, 0)
        self.assertEqual(rf_core.start_rejoin(), "")
        pidf = os.path.join(self.phone, "run", A + ".pid")
        st = self.wait_for(lambda s: s["items"][0]["status"] == "ในเกม")
        self.assertEqual(len(st["items"]), 1)  # only the logged-in clone is chosen by default
        with open(os.path.join(self.phone, "run", A + ".uri")) as f:
            self.assertEqual(f.read().strip(), "roblox://placeId=606")
        with open(pidf) as f:
            os.kill(int(f.read()), 15)
        st = self.wait_for(lambda s: s["items"][0]["count"] == 1 and s["items"][0]["status"] == "ในเกม")
        self.assertTrue(any("รีจอยครั้งที่ 1" in x for x in st["log"]))
        self.assertEqual(st["key_left"], "เหลือ 29 วัน")
        rf_core.stop_rejoin(True)
        self.assertFalse(os.path.exists(pidf))

    def wait_for(self, cond, limit=15):
        end = time.time() + limit
        while time.time() < end:
            st = json.loads(rf_core.status())
            if st["items"] and cond(st):
                return st
            time.sleep(0.05)
        self.fail("timed out: " + json.dumps(st, ensure_ascii=False))

    def test_dropped_screens_by_confirm_n_and_closed_ones_by_dead_n(self):
        self.run_with(confirm_n=2, timing__dead_n=3)
        self.wait_for(lambda s: [i["status"] for i in s["items"]] == ["ในเกม", "ในเกม"])
        pid = self.pid(A)
        self.server("/test/disconnect", {"userId": 42})
        st = self.wait_for(lambda s: s["items"][0]["status"] == "หลุดจากเกม")
        self.assertEqual(self.pid(A), pid)  # its app is still open
        st = self.wait_for(lambda s: s["items"][0]["count"] == 1 and s["items"][0]["status"] == "ในเกม")
        self.assertTrue(any("จอ 1 หลุดจากเกม (ยืนยัน 2/2)" in x for x in st["log"]))
        self.assertNotEqual(self.pid(A), pid)
        os.kill(int(self.pid(B)), 9)
        self.wait_for(lambda s: s["items"][1]["count"] == 1 and s["items"][1]["status"] == "ในเกม")
        self.assertTrue(self.log_has("จอ 2 แอปปิดอยู่ (ยืนยัน 3/3)")(json.loads(rf_core.status())))

    def test_stuck_loading_is_relaunched_and_long_out_is_abnormal(self):
        self.run_with(cookie_b="UNKNOWN", timing__stuck=50, timing__abnormal=30)
        st = self.wait_for(self.log_has("จอ 2 ค้างตอนโหลดเกิน 50 วิ เปิดใหม่"))
        st = self.wait_for(lambda s: s["items"][1]["level"] == "bad" and "ผิดปกติ" in s["items"][1]["detail"])
        self.assertEqual((st["items"][0]["status"], st["items"][0]["level"]), ("ในเกม", "ok"))

    def test_mass_drop_waits_and_refresh_reopens_all(self):
        self.run_with(confirm_n=1, mass_wait_min=10, refresh_hours=0)
        self.wait_for(lambda s: [i["status"] for i in s["items"]] == ["ในเกม", "ในเกม"])
        for uid in (42, 43):
            self.server("/test/disconnect", {"userId": uid})
        self.wait_for(self.log_has("หลุดพร้อมกัน 2/2 จอ รอ 10 นาทีก่อนเข้าใหม่"))
        time.sleep(2)  # cooldown is 0.45 s here; the mass wait 6 s
        self.assertEqual([i["count"] for i in json.loads(rf_core.status())["items"]], [0, 0])
        rf_core.stop_rejoin(True)
        os.environ["RF_TIME_SCALE"] = "0.002"
        self.run_with(refresh_hours=1, timing__stuck=600)
        self.wait_for(lambda s: [i["status"] for i in s["items"]] == ["ในเกม", "ในเกม"])
        pids = self.pid(A), self.pid(B)
        st = self.wait_for(lambda s: self.pid(A) != pids[0] and self.pid(B) != pids[1] and
                           [i["status"] for i in s["items"]] == ["ในเกม", "ในเกม"])
        self.assertTrue(self.log_has("รีเฟรชทุกจอตามเวลา (ทุก 1 ชม.)")(st))
        self.assertEqual([i["count"] for i in st["items"]], [0, 0])

    def test_room_types_choose_their_server_in_the_core(self):
        C = "com.roblox.clienv"
        self.write("packages/" + C, "Roblox")
        self.write("data/data/%s/shared_prefs/roblox_cookie" % C, "C3")
        with open(os.path.join(self.data, "servers.json"), "w") as f:
            json.dump({"707": {"s1": 5, "s2": 2, "s3": 9}, "708": {"t1": 5, "t2": 2, "t3": 9},
                       "709": {"u1": 18, "u2": 18}}, f)
        users = [42, 43, 44]

        def games(n=3):
            st = self.wait_for(lambda s: [i["status"] for i in s["items"]] == ["ในเกม"] * n)
            return [p["gameId"] for p in self.server("/v1/presence/users", {"userIds": users[:n]})["userPresences"]], st

        self.run_with(mode="low", place="707")  # emptiest server that no other screen is in
        self.assertEqual(games()[0], ["s2", "s1", "s3"])
        self.assertIn("gameInstanceId=s3", self.read("run/%s.uri" % C))
        rf_core.stop_rejoin(True)
        self.run_with(mode="low", place="708", low_cap=8)  # t3 is over the cap: screen 3 lands on t1 and stays
        self.assertEqual(games()[0], ["t2", "t1", "t1"])
        self.assertEqual(self.read("run/%s.uri" % C).strip(), "roblox://placeId=708")
        self.wait_for(self.log_has("จอ 3 ชนห้องกับ จอ 2 ไม่มีห้องว่างให้ย้าย อยู่ห้องเดิม"))
        time.sleep(1.5)
        st = games()[1]
        self.assertEqual(sum("ชนห้องกับ" in x for x in st["log"]), 1)
        self.assertEqual([i["count"] for i in st["items"]], [0, 0, 0])
        rf_core.stop_rejoin(True)
        self.run_with(mode="low_same", place="709")  # together while the server has room
        self.assertEqual(games()[0], ["u1", "u1", "u2"])
        rf_core.stop_rejoin(True)
        os.remove(os.path.join(self.phone, "data/data/%s/shared_prefs/roblox_cookie" % C))
        self.run_with(mode="vip", place="606")  # each account's own private server, made once
        first, _ = games(2)
        links = [self.read("run/%s.uri" % p).strip() for p in (A, B)]
        self.assertTrue(all(x.startswith("https://www.roblox.com/share?code=") for x in links))
        self.assertNotEqual(first[0], first[1])
        os.kill(int(self.pid(A)), 9)
        self.wait_for(lambda s: s["items"][0]["count"] == 1 and s["items"][0]["status"] == "ในเกม")
        self.assertEqual(self.read("run/%s.uri" % A).strip(), links[0])
        self.assertEqual(games(2)[0], first)
        rf_core.stop_rejoin(True)
        self.run_with(mode="vip", place="710")
        st = self.wait_for(lambda s: s["items"][0]["status"] == "VIP ไม่ฟรี")
        self.assertTrue(self.log_has("จอ 1 เกมนี้ห้อง VIP ไม่ฟรี สร้างห้องไม่ได้")(st))
        self.assertEqual(self.pid(A), "")  # not opened

    def test_low_free_ram_waits_before_opening(self):
        self.run_with(open_ram_min=10 ** 7)
        st = self.wait_for(self.log_has("จอ 1 แรมว่าง"))
        self.assertIn("ล้างแรมแล้วรอก่อนเปิด", st["log"][-1])
        self.assertEqual(st["items"][0]["status"], "รอแรมว่าง")
        rf_core.stop_rejoin(True)
        free, rf_core._mem_free = rf_core._mem_free, lambda: 300
        try:
            self.run_with(open_ram_min=0)
            self.wait_for(self.log_has("จอ 1 แรมว่าง 300 MB ต่ำกว่า 500 MB รอก่อนเปิด"))
            rf_core.stop_rejoin(True)
            self.run_with(open_ram_min=0, ram_wait=False)
            self.wait_for(lambda s: s["items"][0]["status"] == "ในเกม")
        finally:
            rf_core._mem_free = free

    def app(self, call):
        """The app's process: one core call, then the process ends (as when Android kills it)."""
        p = subprocess.run([sys.executable, "-c", "import rf_core; print(rf_core.%s)" % call], capture_output=True,
                           text=True, env=dict(os.environ, PYTHONPATH=os.path.join(REPO, "src/main/python")))
        return p.stdout.strip()

    def test_killed_app_resumes_its_run_3_times_in_30_minutes_and_after_reboot_with_boot_start(self):
        self.key()
        rf_core.save_game("606", "normal", 20, 4, 0)
        boot = os.path.join(self.phone, "data/adb/service.d/rf_rejoin.sh")
        self.assertEqual(self.app("start_rejoin()"), "")
        self.assertIn("KeepService --ez boot true", self.read(boot))
        self.assertEqual([self.app("resume_run(False)") for _ in range(4)], ["", "", "", "ไม่เปิดรีจอยต่อ"])
        self.assertTrue(any("ครั้งที่ 3/3" in x for x in rf_core._log_tail()))
        self.assertFalse(os.path.exists(boot))
        self.assertEqual(self.app("start_rejoin()"), "")
        self.assertEqual(rf_core.resume_run(True), "")
        self.assertIn("เครื่องรีบูต เปิดรีจอยต่อ", rf_core._log_tail(2)[0])
        rf_core.stop_rejoin(True)
        rf_core.set_setting("boot_start", False)
        self.assertEqual(self.app("start_rejoin()"), "")
        self.assertFalse(os.path.exists(boot))
        self.assertEqual(rf_core.resume_run(True), "ไม่เปิดรีจอยต่อ")

    def test_start_applies_window_game_and_power_rows_and_stop_puts_the_phone_back(self):
        self.write("display", "1000x2000")
        self.write("system/screen_brightness", "150")
        files = ("data/data/%s/files/appData/LocalStorage/GlobalBasicSettings_13.xml" % A,
                 "data/data/%s/files/exe/ClientSettings/ClientAppSettings.json" % A, "system/peak_refresh_rate",
                 "global/window_animation_scale", "proc", "trim", "data/adb/service.d/rf_rejoin.sh")
        off = ("layout_grid", "auto_restore", "protect", "boot_start", "low_gfx", "mute", "reclaim_on", "cpu_calm",
               "powersave")
        self.run_with(**{k: False for k in off})
        self.wait_for(lambda s: [i["status"] for i in s["items"]] == ["ในเกม", "ในเกม"])
        self.assertEqual(self.read("run/%s.task" % B).split(), ["1", "true", "0", "0", "1000", "2000"])
        self.assertEqual([f for f in files if os.path.exists(os.path.join(self.phone, f))], [])
        self.assertEqual(self.read("system/screen_brightness"), "150")
        rf_core.stop_rejoin(True)
        self.run_with(layout_mode="cascade", layout_size="small", fps_cap=30, reclaim_min=1, **{k: True for k in off})
        self.wait_for(lambda s: [i["status"] for i in s["items"]] == ["ในเกม", "ในเกม"])
        self.assertEqual([self.read("run/%s.task" % p).split()[2:] for p in (A, B)],
                         [["0", "0", "450", "900"], ["550", "1100", "1000", "2000"]])
        xml = self.read(files[0])
        self.assertIn('<token name="SavedQualityLevel">1</token>', xml)
        self.assertIn('<float name="MasterVolume">0</float>', xml)
        self.assertEqual(json.loads(self.read(files[1])), {"DFIntTaskSchedulerTargetFps": 30})
        self.assertEqual([self.read(f) for f in ("system/screen_brightness", files[2], files[3])], ["20", "60.0", "0"])
        pa = self.pid(A)
        self.assertEqual([self.read("proc/%s/oom_score_adj" % p).strip() for p in (os.getpid(), pa)], ["-1000"] * 2)
        self.wait_for(lambda s: os.getpriority(os.PRIO_PROCESS, int(pa)) == 10 and os.path.exists(os.path.join(self.phone, "trim", A)))
        self.write("run/%s.task" % A, self.read("run/%s.task" % A).replace("true", "false"))
        self.wait_for(lambda s: self.read("run/%s.task" % A).split()[1] == "true" and self.log_has("จอ 1 ถูกย่อ")(s))
        rf_core.stop_rejoin(False)
        self.assertEqual(self.read("system/screen_brightness"), "150")
        self.assertFalse(os.path.exists(os.path.join(self.phone, files[3])) or os.path.exists(os.path.join(self.phone, files[6])))
        self.assertEqual(self.read("proc/%s/oom_score_adj" % os.getpid()).strip(), "0")
        self.assertEqual(os.getpriority(os.PRIO_PROCESS, int(pa)), 0)

    def test_bloated_screen_is_refreshed(self):
        self.run_with(bloat_mb=1)  # the stand-in client holds more than 1 MB
        st = self.wait_for(lambda s: self.log_has("จอ 1 แรมบวม")(s) and self.log_has("จอ 1 เปิดเกมใหม่")(s))
        self.assertEqual(st["items"][0]["count"], 0)

    def test_reclaim_asks_only_the_screens_in_game(self):
        self.run_with(cookie_b="UNKNOWN", reclaim_min=1, timing__stuck=600)
        self.wait_for(self.log_has("ล้างแรม 1 จอในเกม"))
        self.assertIn("RUNNING_MODERATE", self.read("trim/" + A))
        self.assertFalse(os.path.exists(os.path.join(self.phone, "trim", B)))

    def test_save_game_link_vs_place(self):
        self.assertEqual(rf_core.save_game("https://www.roblox.com/games/606/x", "low", "30", "3", "5"), "บันทึกแล้ว")
        g = json.loads(rf_core.game_settings())
        self.assertEqual((g["place_id"], g["place_name"], g["link_text"], g["check_interval"]),
                         ("606", "Blox Farm", "", 30))
        link = "https://www.roblox.com/share?code=abc&type=Server"
        rf_core.save_game(link, "normal", 60, 4, 0)
        g = json.loads(rf_core.game_settings())
        self.assertEqual((g["place_id"], g["link_text"], g["server_mode"]), ("", link, "vip"))

    def test_set_setting_converts(self):
        self.assertEqual(rf_core.set_setting("reclaim_min", "10"), "")
        self.assertEqual(rf_core.set_setting("timing.cooldown", "60"), "")
        self.assertEqual(rf_core.set_setting("mute", False), "")
        s = json.loads(rf_core.settings())
        self.assertEqual((s["reclaim_min"], s["timing"]["cooldown"], s["mute"]), (10, 60, False))
        self.assertNotEqual(rf_core.set_setting("nope", "1"), "")


if __name__ == "__main__":
    unittest.main()
