-- Tables of a service's database, as NENewsletterAdapter reads and writes them.

CREATE TABLE account (
	id INT AUTO_INCREMENT PRIMARY KEY,
	smtp_server VARCHAR(255) NOT NULL,
	port VARCHAR(10),
	username VARCHAR(255),
	password VARCHAR(255),
	return_path VARCHAR(255),
	authentication_method VARCHAR(20),
	connection_security VARCHAR(20)
);

CREATE TABLE newsletter (
	id INT AUTO_INCREMENT PRIMARY KEY,
	status VARCHAR(20),
	mail_sent INT NOT NULL DEFAULT 0,
	mail_error INT NOT NULL DEFAULT 0
);

CREATE TABLE mail (
	id INT AUTO_INCREMENT PRIMARY KEY,
	newsletter_id INT REFERENCES newsletter (id),
	account_id INT NOT NULL REFERENCES account (id),
	from_field VARCHAR(255),
	reply_to VARCHAR(255),
	to_field VARCHAR(255),
	return_path VARCHAR(255),
	cc_field VARCHAR(255),
	subject_field VARCHAR(255),
	message_field TEXT,
	status VARCHAR(20) NOT NULL DEFAULT 'TO_SEND',
	status_date DATETIME(3),
	error_msg TEXT
);

CREATE TABLE mail_attachment (
	id INT AUTO_INCREMENT PRIMARY KEY,
	mail_id INT NOT NULL REFERENCES mail (id),
	name VARCHAR(255) NOT NULL,
	relative_path VARCHAR(255) NOT NULL,
	file_name VARCHAR(255) NOT NULL
);
