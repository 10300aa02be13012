#!/usr/bin/env python3
# Stand-in for the survey server the app talks to, for trying the app here; NOT the real server.
# Speaks the protocol the app's code uses (the api_* string resources) from stubs/data.json and
# keeps what the app sends (filled surveys, e-mail notifications, ratings) in stubs/responses.json.
# Python 3 standard library only. Start: python3 stubs/server.py [port]   (or STUB_PORT=...; default 8642)
import base64, binascii, html, json, os, re, sys, threading, time, uuid
from collections import Counter
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
USERS = DATA['users']
SURVEYS = {s['uri']: s for s in DATA['surveys']}
STORE = os.path.join(HERE, 'responses.json')
LOCK = threading.Lock()
KO = {'header': {'status': 'KO'}}
OK = {'header': {'status': 'OK'}}
esc = html.escape


def load():
    try:
        with open(STORE, encoding='utf-8') as f:
            return json.load(f)
    except FileNotFoundError:
        return {'responses': [], 'notify': [], 'rate': []}


def store(kind, item):
    with LOCK:
        st = load()
        st[kind].append(item)
        with open(STORE + '.tmp', 'w', encoding='utf-8') as f:
            json.dump(st, f, ensure_ascii=False, indent=1)
        os.replace(STORE + '.tmp', STORE)


def user(f):
    """The login when header[login]/header[password] are right, None when no login is sent, else False."""
    login = f.get('header[login]')
    if login is None:
        return None
    u = USERS.get(login)
    return login if u and u['password'] == f.get('header[password]') else False


def listing(s, own, counts):
    sfx = '' if own else 'Est'
    return {'id': s['id'], 'uri': s['uri'], 'title': s['title'],
            'author': s.get('author') or USERS[s['owner']]['name'], 'section': s['section'],
            'language': s['language'], 'quality': s['quality'], 'updated': s['updated'],
            'active': s['active'], 'evaluation' + sfx: s['evaluation'], 'responded' + sfx: counts[s['uri']]}


def detail(s):
    qs, questions = [], s['questions']
    for n, q in enumerate(questions, 1):
        # A question without its own nextId goes on to the one after it in data.json; the last ends.
        nxt = q.get('nextId') or (questions[n]['id'] if n < len(questions) else None)
        d = {'id': q['id'], 'txt': q['txt'], 'nextId': nxt, 'numText': '%d.' % n,
             'required': q.get('required', 0), 'min': q.get('min', 0), 'max': q.get('max', 0),
             'type': q['type'], 'preHtml': q.get('preHtml'), 'postHtml': q.get('postHtml'),
             'rows': [{'id': r['id'], 'txt': r['txt'], 'nonTxt': r.get('nonTxt', ''), 'nextId': r.get('nextId'),
                       'scale': r.get('scale'), 'fileUrl': r.get('fileUrl', '')} for r in q.get('rows', [])],
             'cols': q.get('cols', [])}
        if 'ownCaption' in q:
            d['ownCaption'] = q['ownCaption']
        qs.append(d)
    d = {'id': s['id'], 'public': s['public'], 'welcomeMsg': s['welcomeMsg'],
         'thankYouMsg': s['thankYouMsg'], 'questions': qs}
    if s.get('helpMsg'):
        d['helpMsg'] = s['helpMsg']
    return {'surveyData': {s['uri']: d}}


def refuse(why):
    print('refused:', why, file=sys.stderr)
    return KO


def send(f, who):
    base = {'login': who or None, 'device': f.get('header[uid]'), 'received': int(time.time())}
    if 'responses[0][uri]' in f:
        s = SURVEYS.get(f['responses[0][uri]'])
        if not s or not s['active']:
            return refuse('unknown or inactive survey %r' % f['responses[0][uri]'])
        data = {}
        for k, v in f.items():
            m = re.fullmatch(r'responses\[0\]\[data\]\[(\d+)\]\[(QID|Text|Key|Value|Data)\]', k)
            if m:
                data.setdefault(int(m[1]), {})[m[2]] = v
        answers = [data[i] for i in sorted(data)]
        qids = {str(q['id']) for q in s['questions']}
        for a in answers:
            if a.get('QID') not in qids:
                return refuse('question %r is not in survey %s' % (a.get('QID'), s['uri']))
            if 'Data' in a:
                a['Data'] = ''.join(a['Data'].split())
                try:
                    a['size'] = len(base64.urlsafe_b64decode(a['Data']))
                except (binascii.Error, ValueError):
                    return refuse('Data of question %s is not Base64' % a['QID'])
        uid = uuid.uuid4().hex[:12]
        store('responses', dict(base, uid=uid, uri=s['uri'], data=answers,
                                **{k: f.get('responses[0][%s]' % k) for k in ('startTime', 'endTime', 'totalTime')}))
        return {'header': {'status': 'OK'}, 'uid': [uid]}
    if 'notify[uri]' in f:
        if f['notify[uri]'] not in SURVEYS or '@' not in f.get('notify[email]', ''):
            return refuse('notify: unknown survey or bad e-mail')
        store('notify', dict(base, uri=f['notify[uri]'], email=f['notify[email]']))
        return OK
    if 'rate[uri]' in f:
        if f['rate[uri]'] not in SURVEYS or f.get('rate[vote]') not in ('1', '2', '3', '4', '5'):
            return refuse('rate: unknown survey or vote not 1..5')
        store('rate', dict(base, uri=f['rate[uri]'], vote=int(f['rate[vote]']),
                           name=f.get('rate[name]', ''), comment=f.get('rate[comment]', '')))
        return OK
    return refuse('nothing to send')


def page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
            '<body><h1>%s</h1>%s</body></html>' % (esc(title), esc(title), body))


def cell(q, a):
    rows = {str(r['id']): r['txt'] for r in q.get('rows', [])}
    cols = {str(c['id']): c['txt'] for c in q.get('cols', [])}
    if 'Key' in a:
        t = '%s: %s' % (rows.get(a['Key'], a['Key']), cols.get(a.get('Value'), a.get('Value', '')))
    else:
        t = a.get('Text', '')
    return esc(t) + (' [soubor, %d B]' % a['size'] if 'size' in a else '')


def results(s, who):
    if not who or who != s['owner']:
        return 403, page('Přístup odepřen', '<p>Výsledky vidí jen autor průzkumu.</p>')
    st = load()
    qs = s['questions']
    head = '<tr><th>uid</th><th>čas (s)</th>%s</tr>' % ''.join(
        '<th>%d. %s</th>' % (n, esc(q['txt'])) for n, q in enumerate(qs, 1))
    mine = [r for r in st['responses'] if r['uri'] == s['uri']]
    body = ''
    for r in mine:
        body += '<tr><td>%s</td><td>%s</td>%s</tr>' % (esc(r['uid']), esc(str(r.get('totalTime'))), ''.join(
            '<td>%s</td>' % '<br>'.join(cell(q, a) for a in r['data'] if a['QID'] == str(q['id'])) for q in qs))
    votes = [r['vote'] for r in st['rate'] if r['uri'] == s['uri']]
    rating = '<p>Hodnocení: %d×, průměr %.1f</p>' % (len(votes), sum(votes) / len(votes)) if votes else ''
    return 200, page('Výsledky: ' + s['title'], '<p>Odpovědí: %d</p>%s<table border="1">%s%s</table>'
                     % (len(mine), rating, head, body))


def web(s):
    out = '<p>Autor: %s. %s</p>%s' % (esc(s.get('author') or USERS[s['owner']]['name']),
                                      'Průzkum běží.' if s['active'] else 'Průzkum je uzavřen.', s['welcomeMsg'])
    for n, q in enumerate(s['questions'], 1):
        out += '<h3>%d. %s</h3><ul>%s</ul>' % (n, esc(q['txt']), ''.join(
            '<li>%s</li>' % esc(' – '.join(filter(None, (r['txt'], r.get('nonTxt'))))) for r in q.get('rows', [])))
        if q.get('cols'):
            out += '<p>Sloupce: %s</p>' % esc(', '.join(c['txt'] for c in q['cols']))
    return page(s['title'], out)


def option_file(name):
    for s in DATA['surveys']:
        for q in s['questions']:
            for r in q.get('rows', []):
                if r.get('fileUrl') == name:
                    if name.endswith('.svg'):
                        return 'image/svg+xml', (
                            '<svg xmlns="http://www.w3.org/2000/svg" width="240" height="120">'
                            '<rect width="240" height="120" fill="#cde"/><text x="20" y="65" font-size="20">%s</text>'
                            '</svg>' % esc(r['txt']))
                    return 'text/plain; charset=utf-8', '%s\n%s: %s\n' % (s['title'], q['txt'], r['txt'])
    return None, None


class Handler(BaseHTTPRequestHandler):
    def form(self):
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('latin-1')
        try:
            q = parse_qs(raw, keep_blank_values=True, encoding=self.headers.get_content_charset() or 'utf-8',
                         errors='strict')
        except (UnicodeDecodeError, LookupError):  # HttpClient without a charset sends ISO-8859-1
            q = parse_qs(raw, keep_blank_values=True, encoding='latin-1')
        return {k: v[-1] for k, v in q.items()}

    def reply(self, code, body, ctype='application/json; charset=utf-8'):
        if not isinstance(body, str):
            body = json.dumps(body, ensure_ascii=False)
        b = body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(b)))
        self.end_headers()
        self.wfile.write(b)

    def do_GET(self):
        self.route({})

    def do_POST(self):
        self.route(self.form())

    def route(self, f):
        m = re.fullmatch(r'/((?:api/)?[\w-]*)/?(.*)', urlsplit(self.path).path)
        name, arg = (m[1], unquote(m[2])) if m else ('', '')
        s = SURVEYS.get(arg)
        who = user(f)
        htm = 'text/html; charset=utf-8'
        if name == 'api/login':
            self.reply(200, {'header': {'userStatus': 'OK' if who else 'KO'}})
        elif name == 'api/surveys':
            counts = Counter(r['uri'] for r in load()['responses'])
            self.reply(200, {'header': {'userStatus': 'KO' if who is False else 'OK'},
                             'surveys': [listing(x, False, counts) for x in DATA['surveys']
                                         if x['public'] and (not who or x['owner'] != who)]})
        elif name == 'api/my-surveys':
            if not who:
                self.reply(200, {'header': {'userStatus': 'KO'}})
            else:
                counts = Counter(r['uri'] for r in load()['responses'])
                self.reply(200, {'header': {'userStatus': 'OK'},
                                 'mySurveys': [listing(x, True, counts) for x in DATA['surveys'] if x['owner'] == who]})
        elif name == 'api/survey':
            self.reply(200, detail(s) if s else KO)
        elif name == 'api/send':
            self.reply(200, send(f, who))
        elif name == 'results' and s:
            self.reply(*results(s, who), ctype=htm)
        elif name == 'files' and option_file(arg)[0]:
            ctype, body = option_file(arg)
            self.reply(200, body, ctype)
        elif name == 'survey' and s:
            self.reply(200, web(s), htm)
        elif name == 'register':
            self.reply(200, page('Registrace', '<p>Na zkušebním serveru se účty nezakládají: přihlaste se '
                                 'některým z účtů v souboru stubs/data.json.</p>'), htm)
        else:
            self.reply(404, page('Nenalezeno', '<p>%s</p>' % esc(self.path)), htm)


if __name__ == '__main__':
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('STUB_PORT', 8642))
    print('stand-in survey server on http://localhost:%d/' % port, file=sys.stderr)
    ThreadingHTTPServer(('localhost', port), Handler).serve_forever()
