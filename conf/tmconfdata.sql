CREATE TABLE tmconfdata (key VARCHAR(255), value VARCHAR(1024), keytype VARCHAR(255));
