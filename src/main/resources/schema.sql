-- Tables of the crawler (PostgreSQL)
CREATE TABLE project (
	id SERIAL PRIMARY KEY,
	name VARCHAR(200) NOT NULL
);

-- Keywords of a project: words, quoted phrases and AND/OR/NOT
CREATE TABLE keyword (
	id SERIAL PRIMARY KEY,
	project_id INTEGER NOT NULL REFERENCES project(id),
	key_word VARCHAR(500) NOT NULL
);

-- Sources of a project: type RSS for a feed, else a page or a site connector's address
CREATE TABLE crawlurl (
	id SERIAL PRIMARY KEY,
	project_id INTEGER NOT NULL REFERENCES project(id),
	link VARCHAR(2000) NOT NULL,
	type VARCHAR(50) NOT NULL DEFAULT 'General',
	pattern VARCHAR(500) NOT NULL DEFAULT ''
);

-- Pages that matched a keyword, highlighted
CREATE TABLE article (
	id SERIAL PRIMARY KEY,
	project_id INTEGER NOT NULL,
	crawlurl_id INTEGER NOT NULL,
	link VARCHAR(2000) NOT NULL,
	title VARCHAR(2000),
	content TEXT,
	updated_date TIMESTAMP,
	created_date TIMESTAMP,
	delete_status BOOLEAN NOT NULL DEFAULT FALSE
);
