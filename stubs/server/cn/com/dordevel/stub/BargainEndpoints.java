// Stand-in back end: the paths of the bargain chat room, orders and payments.
package cn.com.dordevel.stub;

final class BargainEndpoints {

	static void register(StandInServer server) {
	}
}
