# A plain stand-in for the Wi-Fi LED relay controller device, speaking the protocol as the app's own
# code defines it: discovery and AT commands over UDP 48899, command frames over TCP 8899.
import argparse, json, os, socket, sys, threading, time

TYPES = {'dimmer': '0101', 'cct': '0112', 'rgb': '0113', 'rgbw': '0114', 'rgbcct': '0115', 'onoff': '0100'}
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
    return {'zone': i, 'type': t, 'type_code': TYPES[t], 'name': name or 'Zone %d' % i, 'on': True,
            'brightness': 255, 'r': 255, 'g': 255, 'b': 255, 'w': 0, 'cct': 128, 'mode': 0, 'speed': 7}


def init_state():
    types = [t.strip().lower() for t in args.zones.split(',') if t.strip()]
    names = (args.names or '').split(',')
    nets = []
    for i, n in enumerate(x for x in args.networks.split(',') if x):
        ssid, _, sec = n.partition(':')
        sec = sec or 'WPA2PSK'
        if '/' not in sec:
            sec += '/NONE' if sec == 'OPEN' else '/AES'
        nets.append({'ssid': ssid, 'security': sec, 'bssid': 'ac:cf:23:00:00:%02x' % (i + 1),
                     'channel': 1 + 5 * (i % 3), 'signal': 90 - 10 * (i % 6)})
    S.update({
        'mac': args.mac, 'ip': args.bind, 'module': 'HF-LPB100', 'power': True,
        'zones': [new_zone(i + 1, t, names[i] if i < len(names) else '') for i, t in enumerate(types)],
        'scenes': [{'scene': i, 'name': 'Scene %d' % i, 'zones': []} for i in range(1, 9)],
        'timers': [], 'clock': None, 'music': 0,
        'wifi': {'mode': 'AP', 'ap_net': '11BGN', 'ap_ssid': args.ap_ssid, 'ap_channel': 'AUTO',
                 'ap_auth': 'WPA2PSK' if args.ap_key else 'OPEN', 'ap_enc': 'AES' if args.ap_key else 'NONE',
                 'ap_key': args.ap_key, 'sta_ssid': '', 'sta_auth': 'OPEN', 'sta_enc': 'NONE', 'sta_key': '',
                 'networks': nets},
        'last': ''})


# ---------------- UDP 48899: discovery and AT commands (HF module style) ----------------

def at(cmd):
    """Returns the reply text for one AT command line (without "AT+"), or None for no reply."""
    w = S['wifi']
    name, eq, val = cmd.partition('=')
    name = name.upper()
    f = val.split(',') if eq else []
    if name == 'Q' or name == 'Z' or name == 'FAPSTA':
        return '+ok'
    if name == 'WSCAN':
        return '+ok=\r\nCh,SSID,BSSID,Security,Indicator\r\n' + ''.join(
            '%d,%s,%s,%s,%d\r\n' % (n['channel'], n['ssid'], n['bssid'], n['security'], n['signal'])
            for n in w['networks'])
    if name == 'WMODE':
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
            return '+ok=%s,%s,%s' % (w['ap_auth'], w['ap_enc'], w['ap_key']) if w['ap_key'] else '+ok=OPEN,NONE'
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
            return '+ok=%s,%s,%s' % (w['sta_auth'], w['sta_enc'], w['sta_key']) if w['sta_key'] else '+ok=OPEN,NONE'
        w['sta_auth'], w['sta_enc'] = (f + ['NONE'])[:2]
        w['sta_key'] = ','.join(f[2:])
    elif name == 'WSLK':
        return '+ok=Disconnected' if w['mode'] != 'STA' or not w['sta_ssid'] else '+ok=%s(ac:cf:23:00:00:01)' % w['sta_ssid']
    elif name == 'WANN':
        return '+ok=DHCP,%s,255.255.255.0,%s' % (S['ip'], S['ip'])
    elif name == 'RELD':
        init_state()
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

def frame(req, cmd, data=b''):
    """Reply frame as SkyDanceCmdBuilder.fromByteArray reads it: request header bytes 5..14 echoed,
    cmd type at 15, 2-byte little-endian length at 16, data at 18, crc, tail."""
    return HEAD + req[5:15] + bytes([cmd]) + len(data).to_bytes(2, 'little') + data + bytes([0, 0x7e])


def zone_of(mask):
    return [i + 1 for i in range(16) if mask >> i & 1]


def handle(req):
    """req: one request frame as SkyDanceCmd.toByteArray lays it out. Returns reply frames."""
    cmd, n = req[15], req[16]
    data = req[18:18 + n]
    mask = req[13] | req[14] << 8
    return apply(cmd, mask, data, req)


def apply(cmd, mask, data, req):
    return [frame(req, cmd, data)]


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
                    replies = handle(fr)
                    save()
                for r in replies:
                    c.sendall(r)


def main():
    global args
    p = argparse.ArgumentParser(description='Wi-Fi LED relay controller stand-in')
    p.add_argument('--zones', default='dimmer,cct,rgb,rgbw,rgbcct,onoff')
    p.add_argument('--names', default='')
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
