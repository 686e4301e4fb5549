#!/usr/bin/env python3
"""Stand-in for the sign-in, billing and content TCP service. It is NOT the real server.

It lets the app (data/SyncClient, data/BaseClient, framer common/CFSCP) run on this machine:
it keeps the accounts registered through it, the suggestions, free plays and orders in
<data-dir>/state.json, and computes every answer from the request. It never takes money:
a scan-pay order stays unpaid (PayComplete* answers wait/fail) until a test marks it paid
with the test-only control command below; Order4 (order-number unlock) always refuses;
the Login reply never lifts the trial restriction (its UnlimitVerion field stays empty).

Packet: [lenHi][lenLo][0xFC][flags] + UTF-8 text, len = whole packet, flags 0 (plain).
Request: command,clientName,token,host,channel,appId,build,clientInfo:f0|f1|...
Reply:   status|f1|...   status = success, fail or wait. One request per connection.

Test-only control commands (same protocol; command name, then ':' and the data):
  TestMarkPaid:<orderId>               marks a scan-pay order paid (empty id: newest unpaid)
  TestSetAccount:<account>|<role>|<balance>   sets role ("agent", "recommend", "") and balance
  TestReset:                           forgets every account, order, suggestion and free play,
                                       and the TestSetLogin settings
  TestSetLogin:<force>|<announce>|<notice>    sets the Login reply's ForceUpdateInfo, AnnounceInfo
                                       and NoticeInfo (empty data: back to the defaults below)

Login reply fields 7-9: ForceUpdateInfo "force,url,msg" (default empty: no prompt), AnnounceInfo
"bg#fg#label[#url]" (default a plain announcement), NoticeInfo "isImage,top,left,width,msg[,op#arg#msg]"
(default noch: unchanged).
From a shell: python3 tcpserver.py --send 'TestMarkPaid:' [--port N]

Account reply (AccountAutoLogin), by index:
  1 token, 2 nickname (account name when none), 3 phone, 4 email, 5 qq, 6 ww, 7 level,
  8 points, 9 rights "group,mask;...", 10 devices "Phone:<deviceId>,...", 11 this device bound
  1/0, 12 points expiry, 13 balance, 14 rights again (the app keeps
  them as account.referralCode, which canAccessBook reads), 15 referrer, 16 income,
  17 today's income, 18 unpaid orders, 19 alipay account, 20 alipay name, 21 token, 22 role.
AccountLogin answers the same, but 2-6 are as LoginActivity reads them: 2 member id, 3 device
id, 4 account name, 5 phone, 6 email.
"""
import argparse
import json
import os
import random
import socket
import socketserver
import sys
import tempfile
import threading
import time

MAGIC = 0xFC
FREE_PLAY_COUNT = 5
UNBIND_POINTS = 20
MAX_DEVICES = 3
LOGIN_INFO = ["", "FFF3D6#8A4B00#公告：本地替身服务", "noch"]
HIDE = {"AccountLogin": (1,), "AccountAutoLogin": (1,), "AccountRegister": (1,), "AccountModify": (1,),
        "AccountModPass": (1, 2), "AccountBindDevice": (1,), "AccountUnbindDevice": (1, 2),
        "ResetPassword": (2,), "TransToAlipay": (0,), "RefundOrder": (0,), "BalanceBuy": (0,)}


def stamp(t):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(t))


def money(v):
    return "%.2f" % v


def clean(s):
    return str(s).replace("|", "/").replace(",", " ")


def pack(text):
    body = text.encode("utf-8")
    n = len(body) + 4
    return bytes([n // 256, n % 256, MAGIC, 0]) + body


class Request:
    def __init__(self, text):
        head, _, data = text.partition(":")
        f = head.split(",")
        f += [""] * (8 - len(f))
        self.command, self.client = f[0], f[1]
        self.token = ",".join(f[2:-5])
        self.host, self.channel, self.app, self.build, self.info = f[-5:]
        self.raw = data
        self.data = data.split("|")

    def arg(self, i):
        return self.data[i] if i < len(self.data) else ""


class Service:
    def __init__(self, data_dir, questions, qr_image, config_root):
        self.path = os.path.join(data_dir, "state.json")
        self.qr_image = qr_image
        self.config_root = config_root
        self.lock = threading.Lock()
        self.questions = []
        with open(questions, encoding="utf-8") as f:
            for line in f:
                line = line.strip()
                if line and not line.startswith("//"):
                    book, course, q = line.split("|", 2)
                    self.questions.append((book, course, q))
        self.do_TestReset(None)
        if os.path.exists(self.path):
            with open(self.path, encoding="utf-8") as f:
                self.state.update(json.load(f))

    def save(self):
        tmp = self.path + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(self.state, f, ensure_ascii=False, indent=1)
        os.replace(tmp, self.path)

    def handle(self, req):
        fn = getattr(self, "do_" + req.command, None)
        with self.lock:
            try:
                reply = fn(req) if fn else ["fail", "unknown command " + req.command]
            except (ValueError, KeyError) as e:
                reply = ["fail", "bad request: %s" % e]
            self.save()
        return "|".join(str(x) for x in reply)

    # ---- accounts ----
    def find(self, *keys):
        for key in keys:
            if not key:
                continue
            for a in self.state["accounts"]:
                if key.lower() in (a["account"].lower(), a["id"], a["phone"], a["nick"].lower(), a["token"]):
                    return a
        return None

    def caller(self, req, *keys):
        """The account named in the request, else the header token, else one bound to this device."""
        a = self.find(*keys) or self.find(req.token)
        if a:
            return a
        for a in self.state["accounts"]:
            if any(d.split(":", 1)[-1] == req.host for d in a["devices"]):
                return a
        return None

    @staticmethod
    def rights(products):
        return ";".join("%s,%d" % (g, m) for g, m in sorted(products.items()) if m)

    def device_rights(self, host):
        merged = {}
        for a in self.state["accounts"]:
            if any(d.split(":", 1)[-1] == host for d in a["devices"]):
                for g, m in a["products"].items():
                    merged[g] = merged.get(g, 0) | m
        for o in self.state["orders"]:
            if o["host"] == host and o["status"] == "paid":
                merged[o["book"]] = merged.get(o["book"], 0) | o["mask"]
        return self.rights(merged)

    def customers(self, a):
        return [c for c in self.state["accounts"] if c["referrer"] and c["referrer"] == a["id"]]

    def income(self, a, since=0):
        ids = {c["account"] for c in self.customers(a)}
        return sum(o["price"] * 0.1 for o in self.state["orders"]
                   if o["user"] in ids and o["status"] == "paid" and o["paid_at"] >= since)

    def record(self, a, req):
        bound = any(d.split(":", 1)[-1] == req.host for d in a["devices"])
        day = time.mktime(time.localtime()[:3] + (0, 0, 0, 0, 0, -1))
        unpaid = sum(1 for o in self.state["orders"] if o["user"] == a["account"] and o["status"] == "unpaid")
        r = self.rights(a["products"])
        return ["success", a["token"], a["nick"] or a["account"], a["phone"], a["email"], a["qq"], a["ww"],
                a["level"], a["points"], r, ",".join(a["devices"]), 1 if bound else 0,
                stamp(a["created"] + 365 * 86400)[:10], a["balance"], r, a["referrer"],
                int(self.income(a)), int(self.income(a, day)), unpaid, a["alipay_account"],
                a["alipay_name"], a["token"], a["role"]]

    def auth(self, name, password):
        a = self.find(name)
        if not a:
            return None, ["fail", "帐号不存在"]
        if a["password"] != password:
            return None, ["fail", "密码错误"]
        return a, None

    def do_AccountRegister(self, req):
        name, password, phone = req.arg(0), req.arg(1), req.arg(3)
        referrer = req.arg(7) or req.arg(6)
        if len(name) < 4 or len(password) < 4:
            return ["fail", "帐号或密码最少4个字符"]
        if self.find(name) or (phone and self.find(phone)):
            return ["fail", "该帐号或手机号已被注册"]
        if referrer and not any(a["id"] == referrer for a in self.state["accounts"]):
            return ["fail", "推荐人代码不存在"]
        a = {"id": str(10001 + len(self.state["accounts"])), "account": name, "password": password,
             "nick": clean(req.arg(2)), "phone": phone, "email": req.arg(4), "qq": req.arg(5), "ww": "",
             "level": 0, "points": 100, "products": {}, "devices": [], "created": int(time.time()),
             "referrer": referrer, "balance": "0.00", "alipay_account": "", "alipay_name": "", "role": "",
             "token": "%032x" % random.getrandbits(128), "trans": []}
        self.state["accounts"].append(a)
        return ["success", a["id"]]

    def do_AccountLogin(self, req):
        a, err = self.auth(req.arg(0), req.arg(1))
        if err:
            return err
        reply = self.record(a, req)
        reply[2:7] = [a["id"], req.host, a["account"], a["phone"], a["email"]]
        return reply

    def do_AccountAutoLogin(self, req):
        a, err = self.auth(req.arg(0), req.arg(1))
        return err or self.record(a, req)

    def do_AccountLogout(self, req):
        return ["success"]

    def do_AccountModify(self, req):
        a, err = self.auth(req.arg(0), req.arg(1))
        if err:
            return err
        a["nick"], a["email"], a["qq"], a["ww"] = (clean(req.arg(i)) for i in (2, 4, 5, 6))
        if req.arg(3):
            a["phone"] = req.arg(3)
        return ["success"]

    def do_AccountModPass(self, req):
        a, err = self.auth(req.arg(0), req.arg(1))
        if err:
            return err
        if len(req.arg(2)) < 4:
            return ["fail", "密码最少4个字符"]
        a["password"] = req.arg(2)
        return ["success"]

    def do_AccountBindDevice(self, req):
        a, err = self.auth(req.arg(0), req.arg(1))
        if err:
            return err
        kind = "Pad" if (req.arg(2) or req.token).startswith("Pad") else "Phone"
        if not any(d.split(":", 1)[-1] == req.host for d in a["devices"]):
            if len(a["devices"]) >= MAX_DEVICES:
                return ["fail", "绑定设备数已达上限"]
            a["devices"].append("%s:%s" % (kind, req.host))
        return ["success", self.rights(a["products"]), ",".join(a["devices"])]

    def do_AccountUnbindDevice(self, req):
        a = self.find(req.arg(0))
        if not a:
            return ["fail", "帐号不存在"]
        password, device = req.arg(1), req.arg(2)
        if device not in a["devices"]:
            return ["fail", "设备不存在"]
        if a["password"] != password:
            return ["fail", "密码错误"]
        if a["points"] < UNBIND_POINTS:
            return ["fail", "积分不足"]
        a["devices"].remove(device)
        a["points"] -= UNBIND_POINTS
        return ["success", self.rights(a["products"]), ",".join(a["devices"]), a["points"]]

    def do_ResetPassReady(self, req):
        a = self.find(req.arg(0))
        if not a:
            return ["fail", "帐号不存在"]
        items = ["%s,会员帐号" % a["account"]]
        for key, label in (("phone", "手机号码"), ("email", "电子邮箱"), ("qq", "QQ号码"), ("ww", "旺旺")):
            if a[key] and len(items) < 3:
                items.append("%s,%s" % (key, label))
        if len(items) < 2:
            return ["fail", "该帐号没有找回密码的资料"]
        return ["success", "/".join(items)]

    def do_ResetPassword(self, req):
        a = self.find(req.arg(0))
        pairs = [p.split(",", 1) for p in req.arg(1).split("/") if "," in p]
        if not a or not pairs or any(k not in ("phone", "email", "qq", "ww") or a[k].lower() != v.strip().lower()
                                     for k, v in pairs):
            return ["fail", "找回密码资料不正确"]
        if len(req.arg(2)) < 4:
            return ["fail", "密码最少4个字符"]
        a["password"] = req.arg(2)
        return ["success"]

    def do_RecommendTotal(self, req):
        a = self.caller(req, req.arg(1), req.arg(2), req.arg(0))
        if not a:
            return ["fail", "帐号不存在"]
        t = time.localtime()
        month = time.mktime((t[0], t[1], 1, 0, 0, 0, 0, 0, -1))
        year = time.mktime((t[0], 1, 1, 0, 0, 0, 0, 0, -1))
        return ["success", money(self.income(a, month)), money(self.income(a, year)), money(self.income(a)),
                len(self.customers(a))]

    def do_CustomerList(self, req):
        a = self.caller(req, req.arg(0))
        if not a:
            return ["fail", "帐号不存在"]
        recs = ["%s,%d,%d,%s" % (c["account"], c["level"], c["points"], stamp(c["created"])[:10])
                for c in self.customers(a)]
        return ["success", len(recs)] + recs

    def order_record(self, o, commission):
        # State as CommissionOrderDialog reads it: under 9 paid, above 10 closed (cancelled, refunded or unpaid).
        # Field 10: the commission in a commission list, else the amount actually paid.
        paid = o["price"] if o["paid_at"] else 0
        return ",".join(clean(x) for x in (o["id"], o["book"], o["mask"], 1 if o["status"] == "paid" else 11,
                                             o["user"], 0, stamp(o["created"]), o["user"], o["price"],
                                             stamp(o["paid_at"]) if o["paid_at"] else "",
                                             money(paid * 0.1 if commission else paid)))

    def do_TransOrder(self, req):
        a = self.caller(req, req.arg(0), req.arg(2))
        if not a:
            return ["fail", "帐号不存在"]
        t = time.localtime()
        since = {"month": time.mktime((t[0], t[1], 1, 0, 0, 0, 0, 0, -1)),
                 "year": time.mktime((t[0], 1, 1, 0, 0, 0, 0, 0, -1))}.get(req.arg(4), 0)
        if req.arg(3) == "commission":
            ids = {c["account"] for c in self.customers(a)}
            orders = [o for o in self.state["orders"] if o["user"] in ids and o["status"] == "paid"]
        else:
            orders = [o for o in self.state["orders"] if o["user"] == a["account"]]
        recs = [self.order_record(o, req.arg(3) == "commission") for o in orders if o["created"] >= since][-90:]
        return ["success", len(recs)] + recs

    def do_AccountTrans(self, req):
        a = self.caller(req)
        if not a:
            return ["fail", "帐号不存在"]
        recs = [",".join(clean(x) for x in r) for r in a["trans"]
                if {"trans": "T", "buy": "B"}.get(req.arg(0)) == r[0][0]][-90:]
        return ["success", len(recs)] + recs

    def do_TransToAlipay(self, req):
        a = self.caller(req)
        if not a or a["password"] != req.arg(0):
            return ["fail", "密码错误"]
        try:
            amount = float(req.arg(1))
        except ValueError:
            amount = 0
        fee = 2 if amount < 100 and req.arg(2).lower() != "refund" else 0
        if amount <= 0 or amount + fee > float(a["balance"]):
            return ["fail", "余额不足"]
        a["balance"] = money(float(a["balance"]) - amount - fee)
        a["trans"].append(["T%d" % (int(time.time() * 1000)), stamp(time.time()), "提现到支付宝", 0,
                           req.arg(2), money(amount), a["balance"]])
        return ["success", a["balance"]]

    def do_SetAlipay(self, req):
        a = self.caller(req, req.arg(0))
        if not a:
            return ["fail", "帐号不存在"]
        a["alipay_account"], a["alipay_name"] = clean(req.arg(1)), clean(req.arg(2))
        return ["success"]

    def do_RefundOrder(self, req):
        a = self.caller(req, req.arg(3))
        if not a or a["password"] != req.arg(0):
            return ["fail", "密码错误"]
        o = self.order(req.arg(1))
        if not o or o["user"] != a["account"] or o["status"] != "paid":
            return ["fail", "订单不能退款"]
        if time.time() - o["paid_at"] > 7 * 86400:
            return ["fail", "订单已超过7天，不能退款"]
        o["status"] = "refunded"
        a["products"][o["book"]] = a["products"].get(o["book"], 0) & ~o["mask"]
        self.credit(a, -o["price"] * 0.1)
        return ["success", "退款成功", a["balance"], "0.00"]

    def do_BalanceBuy(self, req):
        a = self.caller(req)
        if not a or a["password"] != req.arg(0):
            return ["fail", "密码错误"]
        price = int(req.arg(3) or 0)
        if price <= 0 or price > float(a["balance"]):
            return ["fail", "余额不足"]
        a["balance"] = money(float(a["balance"]) - price)
        a["products"][req.arg(1)] = a["products"].get(req.arg(1), 0) | int(req.arg(2) or 0)
        a["trans"].append(["B%d" % (int(time.time() * 1000)), stamp(time.time()), "buy", 1,
                           req.arg(1), money(price), a["balance"]])
        return ["success", "购买成功", a["balance"], a["points"]]

    # ---- device, start-up and free play ----
    def do_Check(self, req):
        return ["success"]

    def do_Login(self, req):
        settings = "configRoot=" + self.config_root if self.config_root else "noch"
        # Field 3 (UnlimitVerion) stays empty: this stand-in never lifts the trial restriction.
        return ["success", 60, int(time.time()), "", 0, self.device_rights(req.host), settings] + self.login_info + [""]

    def do_Register(self, req):
        if req.arg(0) == "000000":
            return ["success", "unbound"]
        return ["fail", "序列号无效"]

    def do_Order4(self, req):
        return ["fail", "0", "", "未找到该订单，请核对订单号"]

    def do_FreePlay(self, req):
        played = self.state["freeplay"].setdefault(req.host, [])
        book = req.arg(0)
        if book and book not in played and len(played) < FREE_PLAY_COUNT:
            played.append(book)
        return ["success", FREE_PLAY_COUNT, ",".join(played)]

    def do_Suggest(self, req):
        self.state["suggestions"].append({"host": req.host, "time": stamp(time.time()), "text": req.raw})
        return ["success"]

    def do_UserOperate(self, req):
        return ["success"]

    # ---- scan-pay orders ----
    def order(self, oid):
        for o in self.state["orders"]:
            if o["id"] == oid:
                return o
        return None

    def credit(self, buyer, amount):
        ref = self.find(buyer["referrer"]) if buyer["referrer"] else None
        if ref:
            ref["balance"] = money(max(0.0, float(ref["balance"]) + amount))

    def do_ScanReady2(self, req):
        book, mask, price = req.arg(0), int(req.arg(1) or 0), int(req.arg(2) or 0)
        a = self.find(req.arg(4))
        if not a:
            return ["fail", "0", "", "必须登录会员才能扫码购买"]
        if not book or mask <= 0 or price <= 0:
            return ["fail", "0", "", "订单参数错误"]
        o = {"id": "SP%d%03d" % (int(time.time()), len(self.state["orders"]) % 1000), "book": book,
             "mask": mask, "price": price, "user": a["account"], "host": req.host, "status": "unpaid",
             "created": int(time.time()), "paid_at": 0, "claims": []}
        self.state["orders"].append(o)
        return ["success", o["id"], book, price, "%d.00" % price, 1800, mask, "", "", self.qr_image]

    def paid_reply(self, o):
        a = self.find(o["user"])
        rights = self.rights(a["products"]) if a else "%s,%d" % (o["book"], o["mask"])
        return ["success", o["id"], rights, "解锁成功"]

    def do_PayCompleteByAccount(self, req):
        o = self.order(req.arg(0))
        if not o or o["status"] in ("cancelled", "refunded"):
            return ["fail", "0", "", "订单不存在或已取消"]
        return self.paid_reply(o) if o["status"] == "paid" else ["wait", 10]

    def do_PayCompleteByAlipayInfo(self, req):
        o = self.order(req.arg(0))
        if not o or o["status"] != "paid":
            if o:
                o["claims"].append([clean(x) for x in req.data[2:5]])
            return ["fail", "0", "", "未找到付款记录"]
        return self.paid_reply(o)

    def do_CancelScan(self, req):
        o = self.order(req.arg(0))
        if not o or o["status"] != "unpaid":
            return ["fail", "订单不能取消"]
        o["status"] = "cancelled"
        return ["success"]

    def do_TestMarkPaid(self, req):
        unpaid = [o for o in self.state["orders"] if o["status"] == "unpaid"]
        o = self.order(req.arg(0)) if req.arg(0) else (unpaid[-1] if unpaid else None)
        if not o or o["status"] != "unpaid":
            return ["fail", "no unpaid order " + req.arg(0)]
        o["status"], o["paid_at"] = "paid", int(time.time())
        a = self.find(o["user"])
        if a:
            a["products"][o["book"]] = a["products"].get(o["book"], 0) | o["mask"]
            self.credit(a, o["price"] * 0.1)
        return ["success", o["id"]]

    def do_TestSetAccount(self, req):
        a = self.find(req.arg(0))
        if not a:
            return ["fail", "no account " + req.arg(0)]
        a["role"] = req.arg(1)
        if req.arg(2):
            a["balance"] = money(float(req.arg(2)))
        return ["success", a["account"]]

    def do_TestReset(self, req):
        self.state = {"accounts": [], "orders": [], "suggestions": [], "freeplay": {}, "papers": 0}
        self.login_info = list(LOGIN_INFO)
        return ["success"]

    def do_TestSetLogin(self, req):
        self.login_info = [req.arg(0), req.arg(1), req.arg(2)] if req.raw else list(LOGIN_INFO)
        return ["success"]

    # ---- exam papers ----
    def do_ExamPaper(self, req):
        book, course = req.arg(0), req.arg(1)
        count = max(1, min(int(req.arg(2) or 10), 50))
        pool = [q for b, c, q in self.questions if b == book and c == course]
        pool = pool or [q for b, c, q in self.questions if b == book]
        if not pool:
            return ["fail", "没有该课本的题目"]
        self.state["papers"] += 1
        pid = "%d%03d" % (int(time.time()), self.state["papers"] % 1000)
        picked = random.Random(pid).sample(pool, min(count, len(pool)))
        return ["success", book, course, pid, len(picked)] + picked


def mask_data(req):
    fields = list(req.data)
    for i in HIDE.get(req.command, ()):
        if i < len(fields) and fields[i]:
            fields[i] = "***"
    return "|".join(fields)


class Handler(socketserver.BaseRequestHandler):
    def read(self, n):
        buf = b""
        while len(buf) < n:
            chunk = self.request.recv(n - len(buf))
            if not chunk:
                return None
            buf += chunk
        return buf

    def handle(self):
        self.request.settimeout(10)
        head = self.read(4)
        if not head or head[2] != MAGIC:
            return
        body = self.read(head[0] * 256 + head[1] - 4)
        if body is None:
            return
        if head[3] & 2:
            reply = "fail|encrypted requests are not supported by this stand-in"
            print("encrypted request refused", flush=True)
        else:
            req = Request(body.decode("utf-8", "replace"))
            reply = self.server.service.handle(req)
            print("%s host=%s data=%s -> %s" % (req.command, req.host, mask_data(req), reply.split("|")[0]),
                  flush=True)
        packet = pack(reply)
        if len(packet) > 65535:
            packet = pack("fail|reply too long")
        self.request.sendall(packet)


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def send(port, text):
    with socket.create_connection(("127.0.0.1", port), 5) as s:
        s.sendall(pack(text if ":" in text else text + ":"))
        data = b""
        while True:
            chunk = s.recv(65535)
            if not chunk:
                break
            data += chunk
    return data[4:].decode("utf-8")


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser(description="Stand-in TCP sign-in/billing/content service (not the real server).")
    p.add_argument("--port", type=int, action="append", help="port to listen on, repeatable (default 2430; "
                   "the app's DEBUG_VER mode uses 2432)")
    p.add_argument("--data-dir", help="folder for state.json (default: a new temp folder)")
    p.add_argument("--questions", default=os.path.join(here, "questions.txt"), help="exam question bank")
    p.add_argument("--qr-image", default="paycode_null.png", help="QR image name sent by ScanReady2")
    p.add_argument("--config-root", default="http://127.0.0.1:8000/book",
                   help="configRoot pushed in the Login settings field ('' sends noch)")
    p.add_argument("--send", metavar="TEXT", help="client mode: send 'Command:data' to the first port, print reply")
    args = p.parse_args()
    ports = args.port or [2430]
    if args.send:
        print(send(ports[0], args.send))
        return
    data_dir = args.data_dir or tempfile.mkdtemp(prefix="tcpstub-")
    os.makedirs(data_dir, exist_ok=True)
    service = Service(data_dir, args.questions, args.qr_image, args.config_root)
    servers = []
    for port in ports:
        srv = Server(("127.0.0.1", port), Handler)
        srv.service = service
        servers.append(srv)
        threading.Thread(target=srv.serve_forever, daemon=True).start()
    print("stand-in TCP service (not the real server) on 127.0.0.1:%s, data %s"
          % (",".join(map(str, ports)), data_dir), flush=True)
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass
    for srv in servers:
        srv.shutdown()


if __name__ == "__main__":
    sys.exit(main())
