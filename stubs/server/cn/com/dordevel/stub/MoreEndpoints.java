// Stand-in back end: the paths of the account area (mine).
package cn.com.dordevel.stub;

final class MoreEndpoints {

	static void register(StandInServer server) {
	}
}
