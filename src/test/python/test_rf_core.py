"""The core's own rules, against the phone and server stand-ins (stubs/)."""
import json, os, shutil, subprocess, sys, tempfile, time, unittest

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
            json.dump([{"id": 42, "name": "Ploy", "cookie": "C1"}], f)
        with open(os.path.join(data, "places.json"), "w") as f:
            json.dump({"606": "Blox Farm"}, f)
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
        self.assertEqual([(i["screen"], i["name"], i["uid"], i["status"]) for i in st["items"]],
                         [("จอ 1", "Ploy", "42", "ไม่ได้เปิด"), ("จอ 2", "", "", "ไม่ได้เปิด")])

    def test_start_refused_without_key(self):
        rf_core.save_game("606", "normal", 60, 4, 0)
        self.assertIn("คีย์", rf_core.start_rejoin())

    def test_run_relaunches_killed_clone(self):
        with open(os.path.join(os.environ["HOME"], "key.json"), "w") as f:
            json.dump({"key": "K", "left": "เหลือ 29 วัน"}, f)
        self.assertIn("ยังไม่ได้ตั้งเกม", rf_core.start_rejoin())
        rf_core.save_game("606", "low", 20, 2, 0)
        self.assertEqual(rf_core.start_rejoin(), "")
        pidf = os.path.join(self.phone, "run", A + ".pid")
        st = self.wait_for(lambda s: s["items"][0]["status"] == "ในเกม")
        self.assertEqual(len(st["items"]), 1)  # only the logged-in clone is chosen by default
        with open(os.path.join(self.phone, "run", A + ".uri")) as f:
            self.assertEqual(f.read().strip(), "roblox://placeId=606&mode=low")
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
