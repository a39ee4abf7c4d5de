# A plain stand-in for the Wi-Fi LED relay controller device, speaking the protocol as the app's own
# code defines it: discovery and AT commands over UDP 48899, command frames over TCP 8899.
import argparse, json, os, socket, sys, threading

# zone type bytes 01 xx 00 as IndexDataUtil maps them (xx: 11 Dimmer .. 16 ON/OFF)
TYPES = {'dimmer': '0111', 'cct': '0112', 'rgb': '0113', 'rgbw': '0114', 'rgbcct': '0115', 'onoff': '0116'}
CODES = {int(v[2:], 16): k for k, v in TYPES.items()}
NAMES = dict(enumerate(('', 'NUMBER_AND_NAME_QUERY', 'NUMBER_AND_NAME_SETTING', 'TYPE_AND_ZOME_QUERY', 'ZONE_DEL',
    'MATH', 'MUTIL_SWITCH_QUERY', 'MUTIL_SWITCH_SETTING', 'SWITCH', 'BRIGHTNESS', 'COLOR_TEMPERATURE', 'STATIC_COLOR',
    'COLOR_SWITCH', 'MODE_SPEED', 'MUSIC', 'SCENE_PATTERM', 'SCENE_NAME_QUERY', 'SCENE_NAME_SETTING', 'TIMER_QUERY',
    'TIMER_SETTING', 'TIMER_DEL', 'CLOCK_SETTING')))
QUERIES = (0x01, 0x03, 0x05, 0x06, 0x10, 0x12)
ZSTATE = ('zone', 'on', 'brightness', 'nw', 'ww', 'r', 'g', 'b', 'w', 'mode', 'speed', 'music')
HEAD = b'\x55\xaa\x5a\xa5\x7e'
lock = threading.Lock()
S = {}
args = None


def log(msg):
    print(msg, flush=True)


def save():
    tmp = args.state + '.tmp'
    with open(tmp, 'w') as f:
        json.dump(S, f, indent=1)
    os.replace(tmp, args.state)


def new_zone(i, t, name):
    return {'zone': i, 'type': t, 'type_code': TYPES[t], 'name': name or 'Zone %d' % i, 'on': True, 'brightness': 255,
            'nw': 128, 'ww': 127, 'r': 255, 'g': 255, 'b': 255, 'w': 0, 'mode': 0, 'speed': 7, 'music': 0}


def init_state():
    types = [t.strip().lower() for t in args.zones.split(',') if t.strip()]
    if len(types) > 16 or not set(types) <= set(TYPES):
        sys.exit('--zones: at most 16 of ' + ','.join(TYPES))
    names = (args.names or '').split(',')
    S.update({
        'mac': args.mac, 'ip': args.bind, 'module': 'HF-LPB100', 'power': True,
        'zones': [new_zone(i + 1, t, names[i] if i < len(names) else '') for i, t in enumerate(types)],
        'scenes': [{'scene': i, 'name': n, 'power': True, 'zones': []} for i, n in enumerate((args.scene_names.split(',') + [''] * 8)[:8], 1)],
        'timers': [], 'clock': None, 'clock_weekday': None, 'music': 0, 'wifi': wifi_defaults()})


def wifi_defaults():
    nets = []
    for i, n in enumerate(x for x in args.networks.split(',') if x):
        ssid, _, sec = n.partition(':')
        sec = sec or 'WPA2PSK'
        if '/' not in sec:
            sec += '/NONE' if sec == 'OPEN' else '/AES'
        nets.append({'ssid': ssid, 'security': sec, 'bssid': 'ac:cf:23:00:00:%02x' % (i + 1),
                     'channel': 1 + 5 * (i % 3), 'signal': 90 - 10 * (i % 6)})
    k = args.ap_key
    return {'mode': 'AP', 'ap_net': '11BGN', 'ap_ssid': args.ap_ssid, 'ap_channel': 'AUTO',
            'ap_auth': 'WPA2PSK' if k else 'OPEN', 'ap_enc': 'AES' if k else 'NONE', 'ap_key': k,
            'sta_ssid': '', 'sta_auth': 'OPEN', 'sta_enc': 'NONE', 'sta_key': '', 'restarts': 0, 'networks': nets}


# ---------------- UDP 48899: discovery and AT commands (HF module style) ----------------

def at(cmd):
    """Returns the reply text for one AT command line (without "AT+"), or None for no reply."""
    w = S['wifi']
    name, eq, val = cmd.partition('=')
    name = name.upper()
    f = val.split(',') if eq else []
    if name == 'Z':
        w['restarts'] += 1
    elif name == 'Q' or name == 'FAPSTA':
        return '+ok'
    elif name == 'WSCAN':
        return '+ok=\r\nCh,SSID,BSSID,Security,Indicator\r\n' + ''.join(
            '%d,%s,%s,%s,%d\r\n' % (n['channel'], n['ssid'], n['bssid'], n['security'], n['signal'])
            for n in w['networks'])
    elif name == 'WMODE':
        if not eq:
            return '+ok=' + w['mode']
        w['mode'] = val
    elif name == 'WAP':
        if not eq:
            return '+ok=%s,%s,%s' % (w['ap_net'], w['ap_ssid'], w['ap_channel'])
        if len(f) < 3:
            return '+ERR=-4'
        w['ap_net'], w['ap_channel'] = f[0], f[-1]
        w['ap_ssid'] = ','.join(f[1:-1])
    elif name == 'WAKEY':
        if not eq:
            return '+ok=' + ','.join([w['ap_auth'], w['ap_enc']] + [w['ap_key']] * bool(w['ap_key']))
        if f[-1] == 'NONE' or len(f) < 3:
            w['ap_auth'], w['ap_enc'], w['ap_key'] = 'OPEN', 'NONE', ''
        else:
            w['ap_auth'], w['ap_enc'], w['ap_key'] = f[0], f[1], f[-1]
    elif name == 'WSSSID':
        if not eq:
            return '+ok=' + w['sta_ssid']
        w['sta_ssid'] = val
    elif name == 'WSKEY':
        if not eq:
            return '+ok=' + ','.join([w['sta_auth'], w['sta_enc']] + [w['sta_key']] * bool(w['sta_key']))
        w['sta_auth'], w['sta_enc'] = (f + ['NONE'])[:2]
        w['sta_key'] = ','.join(f[2:])
    elif name == 'WSLK':
        return '+ok=Disconnected' if w['mode'] != 'STA' or not w['sta_ssid'] else '+ok=%s(ac:cf:23:00:00:01)' % w['sta_ssid']
    elif name == 'WANN':
        return '+ok=DHCP,%s,255.255.255.0,%s' % (S['ip'], S['ip'])
    elif name == 'RELD':
        S['wifi'] = wifi_defaults()
        return '+ok=rebooting...'
    else:
        return '+ERR=-2'
    return '+ok'


def local_ip(peer):
    with socket.socket(socket.AF_INET, socket.SOCK_DGRAM) as s:
        s.connect(peer)  # picks the route only, sends nothing
        return s.getsockname()[0]


def udp_loop():
    u = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    u.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    u.bind((args.bind, 48899))
    while True:
        data, peer = u.recvfrom(2048)
        text = data.decode('utf-8', 'replace')
        if text == 'HF-A11ASSISTHREAD':
            reply = '%s,%s,%s' % (S['ip'] if S['ip'] != '0.0.0.0' else local_ip(peer), S['mac'], S['module'])
        elif text == '+ok':
            reply = None
        elif text.upper().startswith('AT+'):
            cmd = text[3:].rstrip('\r\n')
            with lock:
                before = json.dumps(S)
                reply = at(cmd)
                log('udp %s AT+%s -> %r' % (peer[0], cmd, reply))
                if json.dumps(S) != before:
                    save()
            if reply is not None:
                reply += '\r\n\r\n'
        else:
            reply = None
        if reply:
            u.sendto(reply.encode('utf-8'), peer)


# ---------------- TCP 8899: command frames ----------------

def frame(req, data):
    """Reply frame as SkyDanceCmdBuilder.fromByteArray reads it: the request's bytes 5..15 (frame,
    type, addresses, zone mask, cmd) echoed, 2-byte little-endian length at 16, data at 18, crc, tail."""
    return HEAD + req[5:16] + len(data).to_bytes(2, 'little') + data + bytes([0, 0x7e])


def name14(n):
    b = n.encode('utf-8')[:14]
    while True:
        try:
            b.decode('utf-8')
            break
        except UnicodeDecodeError:
            b = b[:-1]
    return b.ljust(14, b'\0')


def unname(b):
    return b.split(b'\0')[0].decode('utf-8', 'replace')


def zone(zid):
    return next((z for z in S['zones'] if z['zone'] == zid), None)


def zstate(z):
    return {k: z[k] for k in ZSTATE}


def switch_bits():
    m = sum(1 << z['zone'] - 1 for z in S['zones'] if z['on'])
    return bytes([m & 255, m >> 8, int(S['power'])])


def handle(req):
    """req: one request frame as SkyDanceCmd.toByteArray lays it out; returns the reply data."""
    cmd, d = req[15], req[18:18 + req[16]]
    m = req[13] | req[14] << 8
    zid = m.bit_length() if m and m & (m - 1) == 0 else 0
    z = zone(zid)
    what, out = '', d
    if cmd == 0x01:
        out = bytes([1, 0, 0x80, len(S['zones'])]) + b''.join(bytes([z['zone']]) + name14(z['name']) for z in S['zones'])
    elif cmd == 0x02 and zid and len(d) >= 1:
        t = CODES.get(d[0], 'dimmer')
        if not z:
            z = new_zone(zid, t, '')
            S['zones'] = sorted(S['zones'] + [z], key=lambda z: z['zone'])
        z.update(type=t, type_code='01%02X' % d[0], name=unname(d[1:15]) or z['name'])
        what = 'zone %d %s %r' % (zid, t, z['name'])
    elif cmd == 0x03:
        out = bytes.fromhex(z['type_code'] + '00') if z else bytes(3)
    elif cmd == 0x04:
        S['zones'] = [x for x in S['zones'] if x['zone'] != zid]
        out, what = b'', 'delete zone %d' % zid
    elif cmd == 0x05:
        out, what = bytes([int(bool(z))]), 'match zone %d' % zid
    elif cmd == 0x06:
        out = switch_bits()
    elif cmd == 0x07 and len(d) >= 3:
        for x in S['zones']:
            x['on'] = bool((d[0] | d[1] << 8) >> x['zone'] - 1 & 1)
        S['power'] = bool(d[2])
        out = switch_bits()
    elif cmd == 0x0F and len(d) >= 2 and 1 <= d[1] <= 8:
        sc = S['scenes'][d[1] - 1]
        if d[0] == 2:
            sc['power'], sc['zones'] = S['power'], [zstate(x) for x in S['zones']]
        elif d[0] == 1 and sc['zones']:
            S['power'] = sc['power']
            for st in sc['zones']:
                if zone(st['zone']):
                    zone(st['zone']).update(st)
        what = '%s scene %d' % ({1: 'recall', 2: 'save'}.get(d[0], 'op %d' % d[0]), d[1])
    elif cmd == 0x10 and len(d) >= 1:
        out = d[:1] + name14(S['scenes'][d[0] - 1]['name'] if 1 <= d[0] <= 8 else '')
    elif cmd == 0x11 and len(d) >= 1 and 1 <= d[0] <= 8:
        S['scenes'][d[0] - 1]['name'] = unname(d[1:15])
        out = d[:1] + name14(S['scenes'][d[0] - 1]['name'])
    elif cmd == 0x12:
        ts = sorted((t for t in S['timers'] if t['number'] >= (d[0] if d else 1)), key=lambda t: t['number'])
        out = bytes([len(ts)]) + b''.join(bytes([t['number'], t['on'], t['hour'], t['minute'], t['days'], t['action'], t['scene']]) for t in ts)
    elif cmd == 0x13 and len(d) >= 7:
        t = dict(zip(('number', 'on', 'hour', 'minute', 'days', 'action', 'scene'), d))
        t['on'] = bool(t['on'])
        S['timers'] = [x for x in S['timers'] if x['number'] != t['number']] + [t]
    elif cmd == 0x14 and len(d) >= 1:
        S['timers'] = [x for x in S['timers'] if x['number'] != d[0]]
    elif cmd == 0x15 and len(d) >= 7:
        S['clock'] = '%04d-%02d-%02dT%02d:%02d:%02d' % (2000 + d[0], *d[1:6])
        S['clock_weekday'] = d[6]
    elif cmd == 0x0E and len(d) >= 1:
        S['music'] = d[0]
        if z:
            z['music'] = d[0]
    elif z and cmd == 0x08 and len(d) >= 1:
        z['on'] = bool(d[0])
    elif z and cmd == 0x09 and len(d) >= 1:
        z['brightness'] = d[0]
    elif z and cmd == 0x0A and len(d) >= 1:
        z['nw'], z['ww'] = d[0], 255 - d[0]
    elif z and cmd == 0x0B and len(d) >= 5:
        z.update(zip(('r', 'g', 'b', 'ww', 'nw'), d))
        z['mode'] = 0
    elif z and cmd == 0x0C and len(d) >= 1:
        z['w'] = d[0]
    elif z and cmd == 0x0D and len(d) >= 1:
        op = d[0]
        if op == 0:
            z['mode'], z['speed'] = 1, 7
        elif op in (1, 2, 5, 6):
            z['mode'] = (max(z['mode'], 1) - 1 + {1: 1, 2: -1, 5: 5, 6: -5}[op]) % 20 + 1
        elif op in (3, 4):
            z['speed'] = min(10, max(1, z['speed'] + (1 if op == 3 else -1)))
        elif op in (7, 8):
            z['speed'] = 10 if op == 7 else 1
    elif cmd in QUERIES:
        pass
    else:
        what = 'not applied (unknown command or zone, or short data)'
    log('tcp cmd %02X %s zone-mask %04X data %s -> %s %s' % (cmd, NAMES.get(cmd, '?'), m, d.hex(), out.hex(), what))
    return out


def split_frames(buf):
    """Returns (frames, rest). A frame starts at HEAD; its 1-byte length is at 16, data at 18."""
    out = []
    while True:
        i = buf.find(HEAD)
        if i < 0:
            return out, buf[-4:]
        buf = buf[i:]
        if len(buf) < 18:
            return out, buf
        end = 20 + buf[16]
        if len(buf) < end:
            return out, buf
        if buf[end - 1] != 0x7e:
            buf = buf[1:]
            continue
        out.append(buf[:end])
        buf = buf[end:]


def client(c, peer):
    buf = b''
    with c:
        while True:
            try:
                d = c.recv(4096)
            except OSError:
                return
            if not d:
                return
            frames, buf = split_frames(buf + d)
            for fr in frames:
                with lock:
                    before = json.dumps(S)
                    out = frame(fr, handle(fr))
                    if json.dumps(S) != before:
                        save()
                c.sendall(out)


def main():
    global args
    p = argparse.ArgumentParser(description='Wi-Fi LED relay controller stand-in')
    p.add_argument('--zones', default='dimmer,cct,rgb,rgbw,rgbcct,onoff')
    p.add_argument('--names', default='')
    p.add_argument('--scene-names', default='')
    p.add_argument('--networks', default='HomeNet:WPA2PSK,CafeFree:OPEN')
    p.add_argument('--ap-ssid', default='WiFiRelay_0001')
    p.add_argument('--ap-key', default='')
    p.add_argument('--bind', default='0.0.0.0')
    p.add_argument('--mac', default='ACCF23000001')
    p.add_argument('--state', default='controller-state.json')
    args = p.parse_args()
    init_state()
    save()
    threading.Thread(target=udp_loop, daemon=True).start()
    t = socket.socket()
    t.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    t.bind((args.bind, 8899))
    t.listen(5)
    log('controller ready on %s (udp 48899, tcp 8899), %d zones' % (args.bind, len(S['zones'])))
    while True:
        c, peer = t.accept()
        threading.Thread(target=client, args=(c, peer), daemon=True).start()


if __name__ == '__main__':
    main()
