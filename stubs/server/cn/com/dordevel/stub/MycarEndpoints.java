// Stand-in back end: the paths of my car, maintenance and reputations.
package cn.com.dordevel.stub;

final class MycarEndpoints {

	static void register(StandInServer server) {
	}
}
