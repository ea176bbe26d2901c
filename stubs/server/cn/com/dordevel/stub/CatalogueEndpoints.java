// Stand-in back end: the paths of the car catalogue.
package cn.com.dordevel.stub;

final class CatalogueEndpoints {

	static void register(StandInServer server) {
	}
}
