package com.example.droidfx.miwallet;

public final class R {

    public static final class anim {
        public static final int slide_in_right = 2130772019;
        public static final int slide_out_left = 2130772020;

        private anim() {
        }
    }

    public static final class color {
        public static final int azure = 2131034141;
        public static final int backgroundColor = 2131034142;
        public static final int bt_black = 2131034157;
        public static final int buttonBackground = 2131034171;
        public static final int buttonTextColor = 2131034172;
        public static final int colorAccent = 2131034181;
        public static final int colorBlue = 2131034182;
        public static final int colorPrimary = 2131034183;
        public static final int colorPrimaryDark = 2131034184;
        public static final int colorPrimaryDarkTwo = 2131034185;
        public static final int colorWhite = 2131034186;
        public static final int colorWhiteTwo = 2131034187;
        public static final int darkwhite = 2131034199;
        public static final int iconTintColor = 2131034248;
        public static final int layoutBackgroun = 2131034250;
        public static final int layoutBackground = 2131034251;
        public static final int ledger_red = 2131034252;
        public static final int menucolor = 2131034821;
        public static final int not_verified = 2131034877;
        public static final int subtitleTextColor = 2131034969;
        public static final int textPrimary = 2131034976;
        public static final int titleTextColor = 2131034977;
        public static final int verified = 2131034982;

        private color() {
        }
    }

    public static final class dimen {
        public static final int text_large = 2131100532;
        public static final int text_medium = 2131100533;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int airtel = 2131165310;
        public static final int application = 2131165311;
        public static final int arrow = 2131165312;
        public static final int arrowleft = 2131165313;
        public static final int background_btn = 2131165316;
        public static final int background_input = 2131165317;
        public static final int background_oval = 2131165318;
        public static final int background_rounded = 2131165319;
        public static final int banner = 2131165320;
        public static final int baseline_card_giftcard_24 = 2131165321;
        public static final int baseline_error_24 = 2131165322;
        public static final int baseline_error_outline_24 = 2131165323;
        public static final int baseline_fingerprint_24 = 2131165324;
        public static final int baseline_payments_24 = 2131165325;
        public static final int baseline_qr_code_24 = 2131165326;
        public static final int bottom_sheet_background = 2131165327;
        public static final int check = 2131165355;
        public static final int checkbox_checked = 2131165356;
        public static final int checkbox_unchecked = 2131165357;
        public static final int checkouticon = 2131165358;
        public static final int collapse = 2131165367;
        public static final int contactless = 2131165387;
        public static final int custom_checkbox = 2131165388;
        public static final int debitcard = 2131165389;
        public static final int desc = 2131165390;
        public static final int dialog_background = 2131165396;
        public static final int event = 2131165397;
        public static final int expandarrow = 2131165398;
        public static final int homeicon = 2131165402;
        public static final int ic_baseline_camera_alt_24 = 2131165404;
        public static final int ic_baseline_chevron_left_24 = 2131165405;
        public static final int ic_baseline_email_24 = 2131165406;
        public static final int ic_baseline_location_on_24 = 2131165407;
        public static final int ic_baseline_lock_24 = 2131165408;
        public static final int ic_baseline_perm_identity_24 = 2131165409;
        public static final int ic_baseline_person_24 = 2131165410;
        public static final int ic_baseline_phone_24 = 2131165411;
        public static final int ic_baseline_smartphone_24 = 2131165412;
        public static final int ic_copy = 2131165421;
        public static final int ic_debit = 2131165422;
        public static final int ic_edit_black_24dp = 2131165423;
        public static final int ic_exit_to_app_black_24dp = 2131165424;
        public static final int ic_mastercard = 2131165429;
        public static final int ic_qr = 2131165434;
        public static final int ic_transfer = 2131165436;
        public static final int input_background = 2131165437;
        public static final int kids = 2131165438;
        public static final int loader = 2131165439;
        public static final int logo = 2131165440;
        public static final int loyaltyicon = 2131165441;
        public static final int more = 2131165463;
        public static final int notificationicon = 2131165514;
        public static final int plus = 2131165516;
        public static final int promo = 2131165517;
        public static final int promobank = 2131165518;
        public static final int promoshop = 2131165519;
        public static final int qr = 2131165520;
        public static final int scan = 2131165521;
        public static final int setting = 2131165522;
        public static final int spinner = 2131165523;
        public static final int support = 2131165675;
        public static final int tag_background = 2131165676;
        public static final int tags = 2131165677;
        public static final int tap = 2131165678;
        public static final int textview_background = 2131165680;
        public static final int ticket = 2131165681;
        public static final int ticket_background = 2131165682;
        public static final int tickettwo = 2131165683;
        public static final int uparrow = 2131165686;
        public static final int user = 2131165687;
        public static final int wallet = 2131165688;

        private drawable() {
        }
    }

    public static final class font {
        public static final int font = 2131230720;

        private font() {
        }
    }

    public static final class id {
        public static final int LayoutConfirmPass = 2131296261;
        public static final int LayoutConfirmPassword = 2131296262;
        public static final int LayoutCountry = 2131296263;
        public static final int LayoutEmail = 2131296264;
        public static final int LayoutName = 2131296265;
        public static final int LayoutNewPass = 2131296266;
        public static final int LayoutPass = 2131296267;
        public static final int LayoutPassword = 2131296268;
        public static final int LayoutPhoneNumber = 2131296269;
        public static final int LayoutSurname = 2131296270;
        public static final int LayoutUserIdent = 2131296271;
        public static final int back = 2131296373;
        public static final int btnAddCustomer = 2131296414;
        public static final int btnBack = 2131296415;
        public static final int btnDeleteCustomer = 2131296416;
        public static final int btnHome = 2131296417;
        public static final int btnLogout = 2131296418;
        public static final int btnPay = 2131296419;
        public static final int btnSave = 2131296420;
        public static final int btnUpdatePassword = 2131296421;
        public static final int btnrefresh = 2131296422;
        public static final int cardAddCredit = 2131296435;
        public static final int cardAddCustomer = 2131296436;
        public static final int cardPayment = 2131296437;
        public static final int cardRestore = 2131296438;
        public static final int cardSync = 2131296439;
        public static final int cardViewCustomers = 2131296440;
        public static final int confirmPassword = 2131296474;
        public static final int confirm_password = 2131296476;
        public static final int country = 2131296489;
        public static final int createaccount = 2131296494;
        public static final int deposit = 2131296518;
        public static final int email = 2131296554;
        public static final int etAmount = 2131296564;
        public static final int etDesc = 2131296565;
        public static final int etName = 2131296566;
        public static final int etPhone = 2131296567;
        public static final int etSearch = 2131296568;
        public static final int forgot_password = 2131296605;
        public static final int home = 2131296632;
        public static final int imgBanner = 2131296644;
        public static final int login = 2131296672;
        public static final int menu_toggle_log = 2131296704;
        public static final int name = 2131296740;
        public static final int newPassword = 2131296754;
        public static final int notifications = 2131296763;
        public static final int password = 2131296776;
        public static final int phone = 2131296785;
        public static final int phoneEmail = 2131296786;
        public static final int progressBar = 2131296801;
        public static final int recycler = 2131296808;
        public static final int recyclerCustomers = 2131296809;
        public static final int resetPhoneEmail = 2131296811;
        public static final int resetProgressBar = 2131296812;
        public static final int response = 2131296813;
        public static final int rvSuggestions = 2131296823;
        public static final int settings = 2131296868;
        public static final int signUpProgressBar = 2131296878;
        public static final int signin = 2131296879;
        public static final int signup = 2131296880;
        public static final int surname = 2131296928;
        public static final int swipeRefresh = 2131296929;
        public static final int swipeRefreshDashboard = 2131296930;
        public static final int title = 2131296969;
        public static final int tvAmount = 2131296997;
        public static final int tvBalance = 2131296998;
        public static final int tvCredits = 2131296999;
        public static final int tvCustomerName = 2131297000;
        public static final int tvCustomerPhone = 2131297001;
        public static final int tvCustomers = 2131297002;
        public static final int tvDate = 2131297003;
        public static final int tvDescription = 2131297004;
        public static final int tvLastSync = 2131297005;
        public static final int tvLoginPrivacy = 2131297006;
        public static final int tvLoginTerms = 2131297007;
        public static final int tvOwing = 2131297008;
        public static final int tvOwingAmount = 2131297009;
        public static final int tvPaid = 2131297010;
        public static final int tvPrivacy = 2131297011;
        public static final int tvSuggestionLabel = 2131297012;
        public static final int tvTerms = 2131297013;
        public static final int tvUserName = 2131297014;
        public static final int tvWebsite = 2131297015;
        public static final int tvWelcome = 2131297016;
        public static final int updatebtn = 2131297021;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_add_credit = 2131492892;
        public static final int activity_add_customer = 2131492893;
        public static final int activity_add_payment = 2131492894;
        public static final int activity_customer_ledger = 2131492895;
        public static final int activity_customers = 2131492896;
        public static final int activity_dashboard = 2131492897;
        public static final int activity_reset_password = 2131492898;
        public static final int item_customer = 2131492921;
        public static final int item_ledger = 2131492922;
        public static final int password_reset = 2131492989;
        public static final int sign_in = 2131492993;
        public static final int sign_up = 2131492994;

        private layout() {
        }
    }

    public static final class menu {
        public static final int bottom_nav_menu = 2131623936;
        public static final int main = 2131623937;

        private menu() {
        }
    }

    public static final class string {
        public static final int already_have_an_account = 2131820571;
        public static final int app_name = 2131820573;
        public static final int back_button_image = 2131820576;
        public static final int card_title = 2131820614;
        public static final int check_update = 2131820618;
        public static final int check_update_live = 2131820619;
        public static final int continue_button = 2131820641;
        public static final int create_account = 2131820643;
        public static final int default_web_client_id = 2131820646;
        public static final int don_t_have_an_account = 2131820648;
        public static final int enter_phone_number = 2131820650;
        public static final int enter_verification_code_sent_to = 2131820651;
        public static final int firebase_database_url = 2131820660;
        public static final int forgot_password = 2131820661;
        public static final int gcm_defaultSenderId = 2131820662;
        public static final int google_api_key = 2131820663;
        public static final int google_app_id = 2131820664;
        public static final int google_crash_reporting_api_key = 2131820665;
        public static final int google_storage_bucket = 2131820666;
        public static final int login_hint = 2131820681;
        public static final int otp = 2131820785;
        public static final int password = 2131820786;
        public static final int password_hint = 2131820787;
        public static final int password_update_url = 2131820789;
        public static final int password_update_url_live = 2131820790;
        public static final int payment_code = 2131820795;
        public static final int phone = 2131820796;
        public static final int phone_hint = 2131820797;
        public static final int project_id = 2131820798;
        public static final int resend = 2131820801;
        public static final int reset_password_url = 2131820802;
        public static final int reset_password_url_live = 2131820803;
        public static final int reset_your_password = 2131820804;
        public static final int restore_sync = 2131820805;
        public static final int restore_sync_live = 2131820806;
        public static final int sample_hide_log = 2131820807;
        public static final int sample_show_log = 2131820808;
        public static final int service_name = 2131820814;
        public static final int sign_in = 2131820817;
        public static final int sign_up = 2131820818;
        public static final int signin_url = 2131820819;
        public static final int signin_url_live = 2131820820;
        public static final int signup_url = 2131820821;
        public static final int signup_url_live = 2131820822;
        public static final int verification_ur_livel = 2131821214;
        public static final int verify_your_mobile_number = 2131821215;

        private string() {
        }
    }

    public static final class style {
        public static final int ApTheme = 2131886089;
        public static final int AppTheme = 2131886090;
        public static final int PromotionButton = 2131886408;
        public static final int PromotionCard = 2131886409;
        public static final int TicketDescription = 2131886883;
        public static final int TicketPrice = 2131886884;
        public static final int TicketTags = 2131886885;
        public static final int TicketTitle = 2131886886;
        public static final int TicketWebsite = 2131886887;
        public static final int TransparentDialog = 2131886888;
        public static final int VoucherButton = 2131886889;
        public static final int VoucherCard = 2131886890;
        public static final int bottomSheetDialogTheme = 2131887269;
        public static final int bottomSheetStyle = 2131887270;

        private style() {
        }
    }

    public static final class xml {
        public static final int aid_list = 2132017152;
        public static final int network_security_config = 2132017154;
        public static final int networksecurityconfig = 2132017155;

        private xml() {
        }
    }

    private R() {
    }
}
