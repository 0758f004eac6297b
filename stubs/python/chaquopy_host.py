"""Stand-in for Chaquopy's embedded interpreter: the driver that the Java stand-in
(stubs/java/com/chaquo/python/Python.java) runs in one python3 child. Each stdin line is a
JSON request {"module", "fn", "args"}; the module is imported from PYTHONPATH, the function
called, and one JSON line goes back: {"ok": true, "result": str(result) or null for None} or
{"ok": false, "error": "ExcType: text"}. Prints of the module go to stderr, so stdout carries
only these lines."""
import importlib
import json
import os
import sys


def main():
    # A python3 launcher (e.g. a pyenv shim) may have put its own folders before the phone commands.
    device = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), "device")
    os.environ["PATH"] = device + os.pathsep + os.environ.get("PATH", "")
    out = sys.stdout
    sys.stdout = sys.stderr
    for line in sys.stdin:
        if not line.strip():
            continue
        try:
            req = json.loads(line)
            fn = getattr(importlib.import_module(req["module"]), req["fn"])
            result = fn(*req.get("args", []))
            reply = {"ok": True, "result": None if result is None else str(result)}
        except Exception as e:
            reply = {"ok": False, "error": "%s: %s" % (type(e).__name__, e)}
        out.write(json.dumps(reply) + "\n")
        out.flush()
    os._exit(0)  # stdin closed: the app has gone; do not wait for the module's threads


if __name__ == "__main__":
    main()
