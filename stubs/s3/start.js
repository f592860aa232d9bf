// S3 stand-in (not the real S3): the npm package s3rver on port 4568 (or $S3_PORT), with the bucket
// msisdn-properties, seeded with msisdn.properties beside this file. Accepts the credentials S3RVER/S3RVER.
// Run: npm install && node start.js   (stays in the foreground; its store is wiped on stop)
const S3rver = require('s3rver');
const fs = require('fs');
const os = require('os');
const path = require('path');

const port = Number(process.env.S3_PORT || 4568);
const server = new S3rver({
  address: '127.0.0.1',
  port,
  silent: true,
  resetOnClose: true,
  directory: fs.mkdtempSync(path.join(os.tmpdir(), 's3rver-')),
  configureBuckets: [{ name: 'msisdn-properties' }],
});

server.run().then(async () => {
  for (const file of ['msisdn.properties']) {
    const res = await fetch(`http://127.0.0.1:${port}/msisdn-properties/${file}`, {
      method: 'PUT',
      body: fs.readFileSync(path.join(__dirname, file)),
    });
    if (!res.ok) throw new Error(`seeding ${file}: HTTP ${res.status}`);
  }
  console.log(`S3 stand-in listening on http://localhost:${port}`);
});

for (const signal of ['SIGINT', 'SIGTERM']) process.on(signal, () => server.close().then(() => process.exit(0)));
