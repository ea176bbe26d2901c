// Stand-in back end: the paths of discussions and reputations.
package cn.com.dordevel.stub;

final class DiscussEndpoints {

	static void register(StandInServer server) {
	}
}
