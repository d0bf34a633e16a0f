// Stand-in for the servers the app talks to: its Firebase Realtime Database (firebase-server)
// and the admin's web pages (pages/<host>/<path>), on one https server at 127.0.0.1:443.
// Usage: node server.js KEY.pem CERT.pem DATABASE_HOST
const fs = require('fs');
const https = require('https');
const path = require('path');
const FirebaseServer = require('firebase-server');

const [keyFile, certFile, databaseHost] = process.argv.slice(2);
const pages = path.join(__dirname, 'pages');

const server = https.createServer({ key: fs.readFileSync(keyFile), cert: fs.readFileSync(certFile) }, (req, res) => {
    const host = (req.headers.host || '').split(':')[0];
    const file = path.join(pages, host, path.normalize(new URL(req.url, 'https://x').pathname));
    fs.readFile(file, (err, body) => {
        res.writeHead(err ? 404 : 200, { 'Content-Type': 'text/html; charset=utf-8' });
        res.end(err ? '<html><head><title>Not found</title></head></html>' : body);
    });
});

server.listen(443, '127.0.0.1', () => {
    const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
    const fb = new FirebaseServer({ server }, databaseHost, data);
    // firebase-server leaves onDisconnect requests unanswered: answer them, apply them when the socket closes
    fb.wss.on('connection', (ws) => {
        const pending = new Map();
        ws.on('message', (raw) => {
            let msg;
            try {
                msg = JSON.parse(raw.toString());
            } catch (e) {
                return;
            }
            const d = msg && msg.t === 'd' ? msg.d : null;
            if (!d || !['o', 'om', 'oc'].includes(d.a)) {
                return;
            }
            const at = d.b.p.replace(/^\/+/, '');
            if (d.a === 'oc') {
                for (const key of [...pending.keys()]) {
                    if (key === at || key.startsWith(at + '/') || at === '') {
                        pending.delete(key);
                    }
                }
            } else {
                pending.set(at, { merge: d.a === 'om', value: d.b.d });
            }
            ws.send(JSON.stringify({ t: 'd', d: { r: d.r, b: { s: 'ok', d: {} } } }));
        });
        ws.on('close', () => {
            for (const [at, op] of pending) {
                const ref = at ? fb.baseRef.child(at) : fb.baseRef;
                if (op.merge) {
                    ref.update(op.value);
                } else {
                    ref.set(op.value);
                }
            }
        });
    });
    console.log(`stand-in servers listening on 127.0.0.1:443 (database ${databaseHost})`);
});
