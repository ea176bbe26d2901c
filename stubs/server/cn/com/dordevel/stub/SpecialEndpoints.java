// Stand-in back end: the paths of special offers, cheap cars and their orders.
package cn.com.dordevel.stub;

final class SpecialEndpoints {

	static void register(StandInServer server) {
	}
}
