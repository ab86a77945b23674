#!/usr/bin/env python3
"""Builds src/main/assets/szooapp.zip (one entry "szooapp": an empty SQLite DB made from
szooapp.sql) and, only when missing, an RSA-2048 key pair for signing update responses:
src/main/assets/pu_key.der.zip (raw DER SubjectPublicKeyInfo, not zipped) and
stubs/standin/private_key.der (PKCS#8 DER). Run from anywhere: python3 src/main/db/make_assets.py"""
import os, sqlite3, subprocess, sys, tempfile, zipfile

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), "..", "..", ".."))
SCHEMA = os.path.join(ROOT, "src", "main", "db", "szooapp.sql")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
PUB = os.path.join(ASSETS, "pu_key.der.zip")
PRIV = os.path.join(ROOT, "stubs", "standin", "private_key.der")

JAVA_KEYGEN = """import java.nio.file.*; import java.security.*;
public class KeyGen { public static void main(String[] a) throws Exception {
  KeyPairGenerator g = KeyPairGenerator.getInstance("RSA"); g.initialize(2048);
  KeyPair kp = g.generateKeyPair();
  Files.write(Paths.get(a[0]), kp.getPublic().getEncoded());    // X.509 SubjectPublicKeyInfo
  Files.write(Paths.get(a[1]), kp.getPrivate().getEncoded()); } } // PKCS#8
"""


def build_db_zip(tmp):
    db_path = os.path.join(tmp, "szooapp")
    con = sqlite3.connect(db_path)
    with open(SCHEMA, encoding="utf-8") as f:
        con.executescript(f.read())
    con.execute("PRAGMA user_version = 0")
    con.commit()
    con.close()
    out = os.path.join(ASSETS, "szooapp.zip")
    info = zipfile.ZipInfo("szooapp", date_time=(2020, 1, 1, 0, 0, 0))
    info.compress_type = zipfile.ZIP_DEFLATED
    with zipfile.ZipFile(out, "w") as z, open(db_path, "rb") as f:
        z.writestr(info, f.read())
    print("wrote", out)


def make_keys(tmp):
    if os.path.exists(PUB) and os.path.exists(PRIV):
        return
    os.makedirs(os.path.dirname(PRIV), exist_ok=True)
    src = os.path.join(tmp, "KeyGen.java")
    with open(src, "w") as f:
        f.write(JAVA_KEYGEN)
    subprocess.check_call(["java", src, PUB, PRIV])
    print("wrote", PUB, "and", PRIV)


def main():
    os.makedirs(ASSETS, exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        build_db_zip(tmp)
        make_keys(tmp)


if __name__ == "__main__":
    sys.exit(main())
