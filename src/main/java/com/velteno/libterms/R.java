package com.velteno.libterms;

public final class R {
	public static final class style {
		public static final int termstheme = 0x7f060000;
	}
	
	public static final class string {
		public static final int velteno_language 					= 0x7f050000;

        public static final int velteno_introTitle                = 0x7f050001;
		public static final int velteno_introText					= 0x7f050002;
		public static final int velteno_ageLabel					= 0x7f050003;
		public static final int velteno_termsButton				= 0x7f050004;
		public static final int velteno_eulaButton				= 0x7f050005;
		public static final int velteno_acceptButton				= 0x7f050006;
		public static final int velteno_declineButton				= 0x7f050007;
		
		public static final int velteno_acceptButtonNoTerms		= 0x7f050008;
		public static final int velteno_declineButtonNoTerms		= 0x7f050009;
		
		public static final int velteno_defaultTermsOfServiceUrl	= 0x7f05000a;
		public static final int velteno_defaultPrivacyPolicyUrl	= 0x7f05000b;
		public static final int velteno_defaultEulaUrl			= 0x7f05000c;
		
		public static final int velteno_criteriaNotMetTitle		= 0x7f05000d;
		public static final int velteno_criteriaNotMetDescription	= 0x7f05000e;
		
		public static final int velteno_declineErrorTitle 		= 0x7f05000f;
		public static final int velteno_declineErrorDescriptionNoTerms = 0x7f050010;
		
		public static final int velteno_declineErrorButton 		= 0x7f050011;
		
		public static final int velteno_ageOver30			 		= 0x7f050012;
		
		public static final int velteno_iAcceptLabel				= 0x7f050013;
		public static final int velteno_privacyPolicyButton 		= 0x7f050014;
		
		public static final int velteno_declineErrorDescription 	= 0x7f050015;
		
		public static final int velteno_inlineLink_privacyPolicy 	= 0x7f050016;
		public static final int velteno_inlineLink_tos			= 0x7f050017;
		public static final int velteno_inlineLink_eula			= 0x7f050018;
	}
	
	public static final class layout {
		public static final int terms 				= 0x7f030013;
		
		public static final int info_dialog 		= 0x7f030011;
	}
	
	public static final class id {
		public static final int velteno_dialog    		= 0x7f07002b;
		public static final int velteno_dialogMessage    	= 0x7f07002c;
		public static final int velteno_dialogAcceptButton= 0x7f07002d;
		
		public static final int velteno_scrollView		= 0x7f07002f;
		public static final int velteno_mainLayout		= 0x7f070030;
		public static final int velteno_ageLabelTextView	= 0x7f070031;
		public static final int velteno_ageSeekBarText	= 0x7f070032;
		public static final int velteno_ageSeekBar		= 0x7f070033;
		
		public static final int velteno_declineButton	= 0x7f070034;
		public static final int velteno_acceptButton	= 0x7f070035;
		
		public static final int velteno_iAcceptLabel		= 0x7f070036;
		
		
	}
	
	public static final class drawable {
		public static final int def_theme_background 			= 0x7f020031;
		public static final int def_theme_button_bg_accept 		= 0x7f020032;
		public static final int def_theme_button_bg_decline 	= 0x7f020033;
		public static final int def_theme_seekbar_box	 		= 0x7f020034;
		public static final int def_theme_seekbar_button 		= 0x7f020035;
		public static final int def_theme_seekbar_progress 		= 0x7f020036;
	}
}
