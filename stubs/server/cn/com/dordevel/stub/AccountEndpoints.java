// Stand-in back end: the paths of start, login and account (issue 12).
package cn.com.dordevel.stub;

final class AccountEndpoints {

	static void register(StandInServer server) {
	}
}
