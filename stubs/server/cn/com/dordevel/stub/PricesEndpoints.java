// Stand-in back end: the paths of prices, quotes and dealers.
package cn.com.dordevel.stub;

final class PricesEndpoints {

	static void register(StandInServer server) {
	}
}
