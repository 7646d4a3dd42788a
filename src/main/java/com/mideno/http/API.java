/*
 * Holds the fixed endpoint URLs the client calls. Every URL points at the same host and picks the
 * server operation through the service query parameter, written as Module.Action. The comment
 * headers group the constants loosely: the home block also holds Order and Exam actions. There is
 * no logic or state here.
 */
package com.mideno.http;

/**
 * Every member is a static final String set from a literal, which makes each one a compile-time
 * constant that Java copies into the classes using it, so after changing a URL those classes must
 * be recompiled too.
 */
public class API {

	
	//判读某些接口是否成功加载
	
	
	public static final String NETWORK_SUBS="https://exam-portal.example/?service=Video.AndroidSubs";
	
	
	
	
	
	/*
	 *  ----------------------------------------- User api start -----------------------------------------
	 */
	
	//用户登陆
	public static final String NETWORK_LOGIN="https://exam-portal.example/?service=User.Login";
	
	//第三方登陆
	public static final String NETWORK_OAUTH_LOGIN="https://exam-portal.example/?service=User.Oauthlogin";
	
	//获取省份信息:
	public static final String NETWORK_GET_PROVINCE="https://exam-portal.example/?service=User.GetProvince";

	//获取学校信息:
	public static final String NETWORK_GET_SCHOOL="https://exam-portal.example/?service=User.GetSchool";
	
	 //获取学历信息:
	public static final String NETWORK_GET_EDUCATION = "https://exam-portal.example/?service=User.GetEducation";
	
	 //获取专业信息:
	public static final String NETWORK_GET_MAJOR = "https://exam-portal.example/?service=User.GetMajor";
	
	//用户注册
	public static final String NETWORK_REGIS="https://exam-portal.example/?service=User.Regis";
	
	//获取验证码
	public static final String NETWORK_SMS_CODE="https://exam-portal.example/?service=User.Smscode";
	
	//提交反馈
	public static final String NETWORK_PUT_FEED_BACK="https://exam-portal.example/?service=User.PutFeedback";
	
	//获取用户信息
	public static final String NETWORK_GET_USER="https://exam-portal.example/?service=User.GetUser";
	
	//修改用户信息
	public static final String NETWORK_EDIT_USER="https://exam-portal.example/?service=User.EditUser";
	
	//找回密码
	public static final String NETWORK_FIND="https://exam-portal.example/?service=User.Find";
	
	//更新极光的设备号
	public static final String NETWORK_USER_UPDATE_JIGUANG="https://exam-portal.example/?service=User.Jiguang_update";
	
	//获取上传凭证
	public static final String NETWORK_UPTOKEN="https://exam-portal.example/?service=User.UpToken";

	//重置密码
	public static final String NETWORK_RESET_PASSWORD="https://exam-portal.example/?service=User.ResetPassword";

	//上传考试
	public static final String NETWORK_USER_UPLOAD_EXAM="https://exam-portal.example/?service=User.UpExam";

	//获取我的模拟成绩
	public static final String NETWORK_GET_MY_CERT_EXAM1="https://exam-portal.example/?service=User.GetMyCertExam";
	/**
	 * Same User module as the constant above, with the action name ending in an extra S. The
	 * trailing 1 keeps these names apart from the Exam-module constants further down, such as
	 * NETWORK_GET_CERT_EXAMS, which target Exam.GetCertExamS.
	 */
	public static final String NETWORK_GET_MY_CERT_EXAMS1="https://exam-portal.example/?service=User.GetMyCertExamS";
    //获取模拟的真题数目  GetMyStudyExamS
    public static final String NETWORK_GET_MY_STUDY_EXAM1="https://exam-portal.example/?service=User.GetMyStudyExam";
    /**
     * These two constants use User.GetMyStudyExam and User.GetMyStudyExamS.
     * NETWORK_GET_MY_STUDY_EXAM and NETWORK_GET_MY_STUDY_EXAMS below use Exam.GetMystudyExam
     * instead, so dropping the 1 reaches a different module with different action casing.
     */
    public static final String NETWORK_GET_MY_STUDY_EXAMS1="https://exam-portal.example/?service=User.GetMyStudyExamS";

    //用户的购买历史
    public static final String NETWORK_GET_MY_BUY="https://exam-portal.example/?service=User.GetMybuy";

    /*
	 *  ----------------------------------------- user api end -----------------------------------------
	 */











	/*
	 *  ----------------------------------------- 案例 api start -----------------------------------------
	 */
	
	//获取全部案例
		public static final String NETWORK_GET_ALL_CERT = "https://exam-portal.example/?service=User.GetAllCert";





	/*
	 *  ----------------------------------------- 案例 api end  -----------------------------------------
	 */

	
	
	/*
	 *  ----------------------------------------- home api start -----------------------------------------
	 */
	
	 
	//获取版本
	public static final String NETWORK_GET_VERSION = "https://exam-portal.example/?service=Home.GetVersion";

	 //获取消息
	public static final String NETWORK_GET_MESSAGE = "https://exam-portal.example/?service=Home.GetMessage";

	//获取最新信息
	public static final String NETWORK_GET_NEWS = "https://exam-portal.example/?service=Home.GetNews";

	//获取全部的系统信息
	public static final String NETWORK_GET_ALL_NEWS = "https://exam-portal.example/?service=Home.GetAllNews";

	//获取教师资格信息
	public static final String NETWORK_GET_TECHER_LICENCE = "https://exam-portal.example/?service=Home.GetTecherLicence";


	//系统消息
	public static final String NETWORK_GET_ALL_MESSAGE= "https://exam-portal.example/?service=Home.GetAllMessage";

	//首页数据
	public static final String NETWORK_HOME= "https://exam-portal.example/?service=Home.Home";

	//获取首页的am pm信息
	public static final String NETWORK_GET_AI= "https://exam-portal.example/?service=Home.GetAi";

	//提交am pm 信息
	public static final String NETWORK_PUT_AI= "https://exam-portal.example/?service=Home.putAi";

	//获取时间map分数
	public static final String NETWORK_GET_TIME_SCORE= "https://exam-portal.example/?service=Order.GetTimeScore";

	//将时间换成分数
	public static final String NETWORK_TIME_TO_SCORE= "https://exam-portal.example/?service=Order.TimeToScore";

	//我的学习
	public static final String NETWORK_GET_MY_STUDY_HOT_CONTENT= "https://exam-portal.example/?service=Home.GetMystudyHotContent";
	/**
	 * The YearS, YearSY and YearSYS actions differ only in their trailing letters, so choose among
	 * them by the exact action string and not by how alike the names look.
	 */
	public static final String NETWORK_GET_MY_STUDY_YEARS= "https://exam-portal.example/?service=Home.GetMystudyYearS";
	public static final String NETWORK_GET_MY_STUDY_YEARSY= "https://exam-portal.example/?service=Home.GetMystudyYearSY";
	public static final String NETWORK_GET_MY_STUDY_YEARSYS= "https://exam-portal.example/?service=Home.GetMystudyYearSYS";
	/**
	 * The action here starts with a lowercase get, unlike its neighbours; copy the casing exactly
	 * when adding a similar constant.
	 */
	public static final String NETWORK_GET_MY_STUDY_SUBJECT= "https://exam-portal.example/?service=Home.getMystudySubject";
	//我的学习的真题  视频
	public static final String NETWORK_GET_MY_STUDY= "https://exam-portal.example/?service=Home.GetMystudy";
	/**
	 * This and the next constant go to the Exam module even though they sit in the home block and
	 * their names resemble the Home.GetMystudy action above.
	 */
	public static final String NETWORK_GET_MY_STUDY_EXAM= "https://exam-portal.example/?service=Exam.GetMystudyExam";
	public static final String NETWORK_GET_MY_STUDY_EXAMS= "https://exam-portal.example/?service=Exam.GetMystudyExamS";
	/**
	 * This is the submitting counterpart of NETWORK_GET_MY_STUDY_EXAMS and goes to the same Exam
	 * module with Put in place of Get.
	 */
	public static final String NETWORK_PUT_MY_STUDY_EXAMS= "https://exam-portal.example/?service=Exam.PutMystudyExamS";

	//我的案例
	public static final String NETWORK_GET_CERT_HOT_CONTENT= "https://exam-portal.example/?service=Home.GetCertHotContent";
	/**
	 * These match the study group above line for line, with Mycert in place of Mystudy; a change
	 * made to one group usually has a twin in the other.
	 */
	public static final String NETWORK_GET_MY_CERT_YEARS= "https://exam-portal.example/?service=Home.GetMycertYearS";
	public static final String NETWORK_GET_MY_CERT_YEARSY= "https://exam-portal.example/?service=Home.GetMycertYearSY";
	public static final String NETWORK_GET_MY_CERT_YEARSYS= "https://exam-portal.example/?service=Home.GetMycertYearSYS";
	/**
	 * In this action Cert has a capital C, unlike the Mycert spelling in the three constants
	 * above, and it starts with a lowercase get.
	 */
	public static final String NETWORK_GET_MY_CERT_SUBJECT= "https://exam-portal.example/?service=Home.getMyCertSubject";
	//我的案例真题  视频
	public static final String NETWORK_GET_MY_CERT= "https://exam-portal.example/?service=Home.getMyCert";
	/**
	 * A separate action, getMyCertNew, that sits beside getMyCert in the same way that
	 * getCertExamNew sits beside GetCertExam in the Exam module.
	 */
	public static final String NETWORK_GET_MY_CERT_NEW= "https://exam-portal.example/?service=Home.getMyCertNew";
	//历史记录，添加
	public static final String NETWORK_PUT_STUDY_HISTORY= "https://exam-portal.example/?service=Study.PutStudyHistory";

	//获取热门专业
	public static final String NETWORK_HOT_MARJOR= "https://exam-portal.example/?service=Home.Hotmarjor";

	/**
	 * Differs from NETWORK_HOT_MARJOR only by a trailing s on the action; the marjor spelling
	 * matches the action string and must stay as written.
	 */
	public static final String NETWORK_HOT_MARJORS= "https://exam-portal.example/?service=Home.Hotmarjors";

	//获取考试题目
	public static final String NETWORK_GET_CERT_EXAM= "https://exam-portal.example/?service=Exam.GetCertExam";

	//获取考试题目（新）
	public static final String NETWORK_GET_CERT_EXAM_NEW= "https://exam-portal.example/?service=Exam.getCertExamNew";


	//获取考试题目
	public static final String NETWORK_GET_CERT_EXAMS= "https://exam-portal.example/?service=Exam.GetCertExamS";

	//提交考试题目
	public static final String NETWORK_PUT_CERT_EXAMS= "https://exam-portal.example/?service=Exam.PutCertExamS";

	/*
	 *  ----------------------------------------- home api end -----------------------------------------
	 */	

     //视频
	public static final String NETWORK_GET_VIDEO= "https://exam-portal.example/?service=Video.GetVideo";


	//视频
	public static final String NETWORK_GET_VIDEO_LIST= "https://exam-portal.example/?service=Video.GetList";
	/**
	 * A separate Video action, GetListNew, that sits beside GetList; both constants stay in use as
	 * distinct endpoints.
	 */
	public static final String NETWORK_GET_VIDEO_LIST_NEW= "https://exam-portal.example/?service=Video.GetListNew";

	//订单
	public static final String NETWORK_PUT_ORDER= "https://exam-portal.example/?service=Order.PutOrder";
	/**
	 * Part of the same Order module as PutOrder; unlike the other constants, its name has no
	 * underscore between CONFIRM and ORDER.
	 */
	public static final String NETWORK_CONFIRMORDER= "https://exam-portal.example/?service=Order.ConfirmOrder";



    //直播
	public static final String NETWORK_GET_SHOW= "https://exam-portal.example/?service=Video.GetShow";

	 

}
