/*
 * Defines integer result codes for this package: 0 means success, 1 to 4 are general failures, and
 * 100 to 115 name specific service errors. The fields are package-private static constants, so
 * only classes in this package can refer to them by name.
 */
package com.seldavex.Sociality;

/// @brief 결과를 나타내는 설정값이다.
public class RwAppResult
{
	// Constants
	// 1. General Use
	
	// Reason : 범용 실패값
	static final int EM_RwARes_Failed                                = 1   ;
	// Reason : 사용자가 취소함.
	static final int EM_RwARes_UserAbort                             = 2   ;
	// Reason : 알 수 없는 결과임.
	static final int EM_RwARes_Unknown                               = 3   ;
	// Reason : 결과값에 대해 정의되어있지 않음
	static final int EM_RwARes_Undefine                              = 4   ;
	/**
	 * Declaration order does not matter, because each result is identified by its value alone, and
	 * every code in the class is distinct.
	 */
	static final int EM_RwARes_Ok                                    = 0   ;
	
	// 2. Service results
	static final int EM_RwARes_TooManyCalls                          = 101 ;
	/**
	 * Service codes run from 100 to 115 with no gaps, so a value of 100 or more alone separates
	 * them from the general codes below.
	 */
	static final int EM_RwARes_ApiServiceErr                         = 100 ;
	static final int EM_RwARes_Denied                                = 102 ;
	static final int EM_RwARes_PermissionDenied                      = 103 ;
	static final int EM_RwARes_LimitReached                          = 104 ;
	static final int EM_RwARes_DuplicatePost                         = 105 ;
	static final int EM_RwARes_ErrPostingLink                        = 106 ;
	static final int EM_RwARes_NotInstalled                          = 107 ;
	static final int EM_RwARes_UserCheckPointed                      = 108 ;
	static final int EM_RwARes_PasswordChanged                       = 109 ; 
	static final int EM_RwARes_Expired                               = 110 ;
	static final int EM_RwARes_UnConfirmedUser                       = 111 ;
	static final int EM_RwARes_InvalidSession                        = 112 ;
	static final int EM_RwARes_ParamterErr                           = 113 ;
	static final int EM_RwARes_PermissionError                       = 114 ;
	static final int EM_RwARes_AuthError                             = 115 ;
};
