// Stand-in back end: the paths of discussions, special offers and cheap cars.
package cn.com.dordevel.stub;

final class DiscussEndpoints {

	static void register(StandInServer server) {
	}
}
