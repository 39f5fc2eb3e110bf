CREATE TABLE alert (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	user_id INTEGER,
	related_user_id INTEGER,
	type TEXT,
	name TEXT,
	message TEXT,
	alert_date TEXT,
	lat TEXT,
	lng TEXT,
	read INTEGER
);
CREATE TABLE app_access (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	role_id INTEGER,
	name TEXT,
	description TEXT,
	access INTEGER
);
CREATE TABLE area_master (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	type TEXT,
	value TEXT,
	lat TEXT,
	lng TEXT,
	country_id INTEGER,
	country TEXT,
	state_id INTEGER,
	state TEXT,
	city_id INTEGER,
	city TEXT,
	user_id INTEGER,
	meeting_location INTEGER
);
CREATE TABLE attendance (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	latitude TEXT,
	longitude TEXT,
	timestamp TEXT,
	type INTEGER
);
CREATE TABLE brand (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	party_id INTEGER,
	brand_name TEXT,
	company_name TEXT,
	product_id INTEGER,
	remark TEXT,
	net_rate REAL,
	remote_id INTEGER,
	sales_qty INTEGER
);
CREATE TABLE broadcast (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	post_date TEXT,
	message TEXT,
	city_id INTEGER,
	city TEXT,
	start_date TEXT,
	end_date TEXT,
	read INTEGER
);
CREATE TABLE brochure (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	title TEXT,
	description TEXT,
	tag TEXT
);
CREATE TABLE brochure_file (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	brochure_id INTEGER,
	image_path TEXT,
	local_path TEXT,
	file_name TEXT,
	file_type TEXT,
	order_name TEXT,
	file_id INTEGER,
	attempt INTEGER
);
CREATE TABLE brochure_tracking (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	partyId INTEGER,
	brochureId INTEGER,
	display_date TEXT,
	startTime TEXT,
	endTime TEXT,
	lat TEXT,
	lng TEXT,
	remark TEXT
);
CREATE TABLE campaign_master (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	name TEXT,
	description TEXT,
	party_type_id INTEGER,
	min_party_count INTEGER,
	max_party_count INTEGER,
	visit_duration INTEGER,
	status INTEGER
);
CREATE TABLE campaign_party (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	campaign_id INTEGER,
	user_id INTEGER,
	party_id INTEGER
);
CREATE TABLE cfg_discount_policy (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	policy_name TEXT,
	discount_type INTEGER,
	range1 REAL,
	range2 REAL,
	state TEXT,
	city TEXT,
	party_type_id INTEGER
);
CREATE TABLE cfg_field_value (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	field_id INTEGER,
	value TEXT
);
CREATE TABLE cfg_fields (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	label TEXT,
	type TEXT
);
CREATE TABLE chat (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	from_id INTEGER,
	from_name TEXT,
	to_id INTEGER,
	msg TEXT,
	msg_date TEXT,
	msg_timestamp INTEGER,
	to_type INTEGER,
	sync INTEGER,
	read_status INTEGER,
	remote_id INTEGER
);
CREATE TABLE client_target (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	party_id INTEGER,
	product_id INTEGER,
	target_qty INTEGER
);
CREATE TABLE code_value (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	code_value_id INTEGER,
	type TEXT,
	value TEXT,
	param1 TEXT,
	param2 TEXT
);
CREATE TABLE contact_gift (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	gift_id INTEGER,
	party_id INTEGER,
	qty INTEGER,
	gift_date TEXT,
	gift_name TEXT
);
CREATE TABLE contact_ref (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	related_id INTEGER,
	ref_date TEXT,
	mobile TEXT,
	name TEXT,
	work_type_id INTEGER
);
CREATE TABLE contacts (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	type INTEGER,
	mcl_no TEXT,
	user_id INTEGER,
	first_name TEXT,
	address1 TEXT,
	address2 TEXT,
	address3 TEXT,
	category TEXT,
	specialization TEXT,
	mobile TEXT,
	area_id INTEGER,
	city_id INTEGER,
	contact_person TEXT,
	contact_no TEXT,
	gender TEXT,
	clinic_name TEXT,
	pincode TEXT,
	qualification TEXT,
	preferred_call_days TEXT,
	preferred_call_time TEXT,
	comment TEXT,
	status INTEGER,
	anniversary TEXT,
	dob TEXT,
	email TEXT,
	website TEXT,
	lat REAL,
	lng REAL,
	party_code TEXT,
	area TEXT,
	city TEXT,
	state TEXT,
	country TEXT,
	patient_count INTEGER,
	dow TEXT,
	reg_id TEXT,
	party_data TEXT,
	party_type_id INTEGER,
	outstanding INTEGER,
	credit_limit INTEGER,
	price_policy_id INTEGER,
	rating INTEGER,
	party_status TEXT,
	related_party_id INTEGER,
	related_party TEXT,
	warehouse TEXT,
	discount_policy TEXT,
	block_order INTEGER,
	last_visit_date TEXT,
	last_visit_time TEXT,
	last_name TEXT
);
CREATE TABLE contacts_area (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	area_id INTEGER,
	contact_id INTEGER,
	area_type TEXT
);
CREATE TABLE contacts_location (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	contact_id INTEGER,
	location_id INTEGER
);
CREATE TABLE contacts_product (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	product_id INTEGER,
	contact_id INTEGER
);
CREATE TABLE cron_exp (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	cron_date TEXT,
	cron_exp TEXT
);
CREATE TABLE day_remark (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remark TEXT,
	remark_date TEXT
);
CREATE TABLE dcr (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	dcr_date TEXT,
	posting_date TEXT,
	area_id INTEGER,
	work_type TEXT,
	dcr_order INTEGER,
	ta TEXT,
	da TEXT,
	stay_at_id INTEGER,
	remark TEXT,
	work_type_id INTEGER,
	work_type_value TEXT,
	work_with_tag TEXT,
	miscellaneous TEXT,
	longitude TEXT,
	latitude TEXT,
	browser_type TEXT,
	distance INTEGER,
	sync INTEGER,
	message TEXT,
	active INTEGER,
	area TEXT,
	location TEXT
);
CREATE TABLE dcr_app_param (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	value TEXT,
	type INTEGER
);
CREATE TABLE dcr_contact (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	type INTEGER,
	dcr_id INTEGER,
	remote_id INTEGER,
	contact_id INTEGER,
	pob INTEGER,
	gift_given TEXT,
	campaign TEXT,
	remark TEXT,
	visit_time TEXT,
	lang TEXT,
	lat TEXT,
	call_time INTEGER,
	gift_id INTEGER,
	campaign_id INTEGER,
	call_type INTEGER,
	party_status TEXT,
	active INTEGER,
	sync INTEGER,
	party_name TEXT,
	work_type_id INTEGER,
	work_with_id INTEGER,
	work_type TEXT,
	work_with TEXT,
	out_lng TEXT,
	out_lat TEXT,
	visit_data TEXT,
	party_type_id INTEGER,
	approval_status INTEGER,
	approval_remark TEXT,
	report_date_time TEXT
);
CREATE TABLE dcr_expense (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	report_date TEXT,
	expense_id INTEGER,
	expense_type TEXT,
	value INTEGER
);
CREATE TABLE dcr_files (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	report_date TEXT,
	image_path TEXT,
	image_type TEXT,
	remote_id INTEGER,
	url TEXT,
	sync INTEGER
);
CREATE TABLE dcr_product (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	dcr_id INTEGER,
	record_id INTEGER,
	product_id INTEGER,
	qty INTEGER,
	daily_presc_qty INTEGER,
	explained INTEGER,
	available INTEGER,
	order_qty INTEGER,
	remark_product TEXT,
	sample_qty INTEGER,
	product_data TEXT,
	record_type TEXT
);
CREATE TABLE dcr_work_with (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	dcr_id INTEGER,
	party_id INTEGER,
	work_with_id INTEGER,
	work_with TEXT
);
CREATE TABLE error_log (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	error_text TEXT,
	tag TEXT,
	error_date TEXT,
	error_time TEXT,
	line_number INTEGER,
	sync INTEGER
);
CREATE TABLE form_fields (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	field_id INTEGER,
	form_id INTEGER,
	mandatory INTEGER,
	mapping TEXT,
	seq INTEGER
);
CREATE TABLE grade (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	value TEXT,
	monthly_visit INTEGER,
	mcl_prefix TEXT
);
CREATE TABLE issue (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	department_id INTEGER,
	department TEXT,
	issue_type TEXT,
	party_id INTEGER,
	issue_text TEXT,
	resolution TEXT,
	status INTEGER,
	issue_date TEXT,
	resolution_date TEXT
);
CREATE TABLE location_tracking (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	lng REAL,
	lat REAL,
	time TEXT,
	date TEXT,
	mcc TEXT,
	mnc TEXT,
	lac TEXT,
	cellId TEXT,
	battery INTEGER,
	gps_status INTEGER,
	network_status INTEGER,
	gps_permission INTEGER
);
CREATE TABLE missing_dcr (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	missing_date TEXT,
	type INTEGER
);
CREATE TABLE mtp_mcl (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	mtp_id INTEGER,
	work_type_id INTEGER,
	work_area_id INTEGER,
	planned INTEGER,
	title TEXT,
	planned_date TEXT,
	user_id INTEGER,
	approve INTEGER
);
CREATE TABLE news (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	applicable_for TEXT,
	message TEXT,
	post_date TEXT
);
CREATE TABLE order_files (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	party_id INTEGER,
	image_path TEXT,
	remote_id INTEGER,
	url TEXT,
	sync INTEGER,
	file_date TEXT,
	file_type TEXT,
	order_id INTEGER,
	survey_id INTEGER
);
CREATE TABLE party_invoice (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	party_id INTEGER,
	invoice_date TEXT,
	invoice_no TEXT,
	due_date TEXT,
	due_amount REAL,
	remark TEXT,
	party_name TEXT,
	party_type TEXT,
	area TEXT,
	amount REAL,
	status TEXT,
	received_amount REAL,
	message TEXT
);
CREATE TABLE party_location (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	party_id INTEGER,
	party_name TEXT,
	lat TEXT,
	longitude TEXT,
	type TEXT,
	address TEXT,
	grade_id INTEGER,
	grade TEXT,
	area_id INTEGER,
	area TEXT,
	user_ids TEXT,
	rating INTEGER,
	status TEXT,
	visit_days TEXT,
	sync INTEGER
);
CREATE TABLE party_mapping (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	party_id INTEGER,
	related_id INTEGER
);
CREATE TABLE party_payment (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	party_id INTEGER,
	remote_id INTEGER,
	party_type TEXT,
	payment_date TEXT,
	payment_time TEXT,
	amount REAL,
	dr_cr TEXT,
	payment_type TEXT,
	user_id INTEGER,
	receipt_no TEXT,
	remark TEXT,
	invoice_no TEXT,
	invoice_date TEXT,
	received INTEGER,
	timestamp TEXT,
	invoice_id INTEGER,
	payee_bank TEXT,
	payee_branch TEXT,
	bank TEXT,
	bank_branch TEXT,
	reference TEXT,
	cheque_date TEXT,
	message TEXT
);
CREATE TABLE party_product (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	party_id INTEGER,
	related_id INTEGER,
	product_id INTEGER,
	qty INTEGER,
	remark TEXT
);
CREATE TABLE party_type (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	label TEXT,
	code TEXT,
	color_code TEXT,
	orders INTEGER,
	gift INTEGER,
	campaign INTEGER,
	sample INTEGER,
	capture_availabililty INTEGER,
	sales INTEGER,
	supplier INTEGER,
	visit_timing INTEGER,
	capture_sales_qty INTEGER,
	daily_report INTEGER,
	icon TEXT,
	activity INTEGER,
	seq INTEGER,
	status TEXT,
	price_type INTEGER,
	form_id INTEGER,
	related_type_id INTEGER,
	related_type TEXT,
	call_ratio INTEGER,
	supplier_require INTEGER
);
CREATE TABLE party_type_fields (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	party_type_id INTEGER
);
CREATE TABLE party_visit (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	party_id INTEGER,
	visit_date TEXT,
	in_time TEXT,
	out_time TEXT,
	lat TEXT,
	lng TEXT,
	out_lat TEXT,
	out_lng TEXT,
	active INTEGER
);
CREATE TABLE product (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	name TEXT,
	description TEXT,
	net_rate TEXT,
	margin_rate INTEGER,
	parent_id INTEGER,
	manufacture TEXT,
	category TEXT,
	product_type TEXT,
	product_code TEXT,
	allow_price INTEGER,
	allow_sample INTEGER,
	saleable INTEGER,
	packing TEXT,
	pts REAL,
	mrp REAL,
	scheme TEXT,
	detailing INTEGER,
	allow_free INTEGER,
	image_url TEXT,
	min_price REAL
);
CREATE TABLE product_analysis (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	party_id INTEGER,
	product_id INTEGER,
	sale_qty INTEGER,
	remark TEXT,
	remote_id INTEGER
);
CREATE TABLE product_competitor (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	party_id INTEGER,
	related_id INTEGER,
	product_id INTEGER,
	qty INTEGER,
	brand TEXT,
	company TEXT,
	price REAL
);
CREATE TABLE product_price (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	product_id INTEGER,
	policy_id INTEGER,
	party_type_id INTEGER,
	price REAL,
	ptr REAL,
	mrp REAL
);
CREATE TABLE push_notification (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	notif_date TEXT,
	title TEXT,
	message TEXT,
	type TEXT,
	notif_time TEXT,
	remote_id INTEGER,
	user_id INTEGER,
	report_date TEXT,
	user_name TEXT,
	read INTEGER DEFAULT 0,
	ts INTEGER
);
CREATE TABLE read_status (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	u_key TEXT,
	status_date TEXT
);
CREATE TABLE registered_user (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	userName TEXT,
	token TEXT,
	regDate TEXT,
	activationDate TEXT,
	logo TEXT
);
CREATE TABLE stock (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	product_id INTEGER,
	batch TEXT,
	qty INTEGER,
	ex_date TEXT,
	supplier_id INTEGER
);
CREATE TABLE study_material (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	test_id INTEGER,
	html_content TEXT,
	url TEXT,
	local_path TEXT,
	type TEXT
);
CREATE TABLE survey (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	title TEXT,
	start_date TEXT,
	end_date TEXT,
	desc TEXT
);
CREATE TABLE survey_party (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	survey_id INTEGER,
	party_id INTEGER,
	tracking_id TEXT,
	status INTEGER
);
CREATE TABLE survey_question (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	survey_id INTEGER,
	title TEXT,
	type TEXT,
	require INTEGER
);
CREATE TABLE survey_question_option (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	question_id INTEGER,
	title TEXT
);
CREATE TABLE survey_response (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	survey_id INTEGER,
	party_id INTEGER,
	response_datetime TEXT,
	feedback TEXT
);
CREATE TABLE survey_result (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	response_id INTEGER,
	question_id INTEGER,
	option_id INTEGER,
	option_text TEXT
);
CREATE TABLE sync (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	object_id INTEGER,
	type TEXT,
	timestamp TEXT,
	status INTEGER
);
CREATE TABLE sync_log (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	ts TEXT,
	inet INTEGER,
	track INTEGER,
	up_size INTEGER,
	down_size INTEGER,
	msg TEXT,
	status INTEGER
);
CREATE TABLE temp_id (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	id_type TEXT,
	remote_id INTEGER
);
CREATE TABLE test_paper (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	title TEXT,
	desc TEXT,
	interactive INTEGER
);
CREATE TABLE test_question (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	test_id INTEGER,
	question_id INTEGER,
	title TEXT,
	desc TEXT,
	type TEXT,
	track INTEGER,
	require INTEGER
);
CREATE TABLE test_question_option (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	question_id INTEGER,
	option_id INTEGER,
	option_text TEXT,
	title TEXT
);
CREATE TABLE test_result (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	test_id INTEGER,
	question_id INTEGER,
	response_datetime TEXT,
	option_id INTEGER,
	option_text TEXT
);
CREATE TABLE tour_plan (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	pob TEXT,
	remark TEXT,
	party_id INTEGER,
	title TEXT,
	plan_date TEXT,
	worktype_id INTEGER,
	worktype TEXT,
	user_id INTEGER,
	work_area_id INTEGER,
	work_area TEXT,
	work_with_id INTEGER,
	work_with TEXT,
	start_time TEXT,
	end_time TEXT,
	status INTEGER,
	lat TEXT,
	lng TEXT,
	party_type TEXT,
	active INTEGER,
	party_type_id INTEGER,
	user_name TEXT,
	created_by INTEGER,
	created_by_name TEXT,
	sync INTEGER
);
CREATE TABLE tranning_module (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	title TEXT,
	desc TEXT
);
CREATE TABLE travel_rate (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	min_distance INTEGER,
	max_distance INTEGER,
	rate REAL
);
CREATE TABLE txn_message (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	from_id INTEGER,
	from_name TEXT,
	to_id INTEGER,
	to_name TEXT,
	msg TEXT,
	msg_timestamp INTEGER,
	msg_date TEXT,
	msg_time TEXT,
	to_type INTEGER,
	sync INTEGER,
	read_status INTEGER,
	stared INTEGER,
	active INTEGER
);
CREATE TABLE txn_party_order (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	order_date TEXT,
	order_time TEXT,
	status TEXT,
	party_id INTEGER,
	party_type TEXT,
	party_name TEXT,
	remark TEXT,
	order_amount REAL,
	invoice_no TEXT,
	tracking_id TEXT,
	shipping_info TEXT,
	last_status TEXT,
	status_update_date TEXT,
	lat TEXT,
	longitude TEXT,
	area TEXT,
	area_id INTEGER,
	order_type TEXT,
	order_no TEXT,
	supplier_id INTEGER,
	supplier TEXT,
	reference TEXT,
	warehouse TEXT,
	delivery_date TEXT
);
CREATE TABLE txn_party_order_detail (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	order_id INTEGER,
	product_id INTEGER,
	qty INTEGER,
	free_qty INTEGER,
	stock_qty INTEGER,
	ex_date TEXT,
	discount_rate REAL,
	price REAL,
	net_rate REAL
);
CREATE TABLE txn_quotation (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	quotation_date TEXT,
	quotation_time TEXT,
	status TEXT,
	party_id INTEGER,
	party_type TEXT,
	party_name TEXT,
	remark TEXT,
	quotation_amount REAL,
	area_id INTEGER,
	area TEXT,
	quotation_no TEXT,
	status_update_date TEXT,
	last_status TEXT,
	delivery_date TEXT,
	lat TEXT,
	longitude TEXT,
	shipping_info TEXT,
	invoice_no TEXT,
	tracking_id TEXT,
	quotation_type TEXT,
	supplier_id INTEGER,
	supplier TEXT,
	reference TEXT,
	warehouse TEXT
);
CREATE TABLE txn_quotation_detail (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	quotation_id INTEGER,
	product_id INTEGER,
	qty INTEGER,
	free_qty INTEGER,
	stock_qty INTEGER,
	ex_date TEXT,
	discount_rate REAL,
	price REAL,
	net_rate REAL
);
CREATE TABLE user_expenses (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	report_date TEXT,
	stay_id INTEGER,
	stay TEXT,
	remark TEXT,
	distance INTEGER,
	travel_mode TEXT,
	expense_type TEXT
);
CREATE TABLE user_party (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	user_id INTEGER,
	party_id INTEGER
);
CREATE TABLE user_travel_allowance (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	user_id INTEGER,
	from_date TEXT,
	to_date TEXT,
	place TEXT,
	expense_head TEXT,
	custom_head TEXT,
	travel_with_user_id INTEGER,
	advance_amount REAL,
	remark TEXT,
	status TEXT,
	mgr_remark TEXT
);
CREATE TABLE users (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	first_name TEXT,
	last_name TEXT,
	dob TEXT,
	manager_id INTEGER,
	designation TEXT,
	emp_code TEXT,
	hq INTEGER,
	hqStr TEXT,
	manager TEXT,
	start_time TEXT,
	end_time TEXT,
	mobile TEXT,
	email_id TEXT
);
CREATE TABLE work_type (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	value TEXT,
	type TEXT,
	remote_id INTEGER,
	colour_code TEXT,
	plan INTEGER,
	product INTEGER,
	work_with INTEGER,
	product_detailing INTEGER,
	show_product INTEGER,
	party_type TEXT,
	is_default INTEGER,
	next_plan_mand INTEGER,
	party_type_id INTEGER,
	next_action TEXT,
	remark_mand INTEGER,
	next_action_day INTEGER,
	category TEXT,
	product_mand INTEGER,
	sequence INTEGER,
	form_id INTEGER,
	contact_ref INTEGER,
	remark_label TEXT,
	image_mand INTEGER
);
CREATE TABLE work_type_action (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	work_type_id INTEGER,
	next_action_id INTEGER,
	next_action TEXT,
	party_type_id INTEGER
);
CREATE TABLE work_type_fields (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	work_type_id INTEGER,
	party_type_id INTEGER
);
CREATE TABLE work_type_p_category (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	wt_product_id INTEGER,
	category_id TEXT
);
CREATE TABLE work_type_p_fields (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	wt_product_id INTEGER
);
CREATE TABLE work_type_products (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	work_type_id INTEGER,
	party_type_id INTEGER,
	title TEXT,
	sale_qty INTEGER,
	sample INTEGER,
	detail_view INTEGER,
	form_id INTEGER
);
CREATE TABLE work_with (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	remote_id INTEGER,
	value TEXT,
	subarea_id INTEGER,
	subarea TEXT
);
