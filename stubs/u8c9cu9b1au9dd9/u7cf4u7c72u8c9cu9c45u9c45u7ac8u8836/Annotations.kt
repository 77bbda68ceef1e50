// Stands in for the outside annotations of ApigService, as the Retrofit annotations they mark (Retrofit
// reads only its own): path of a GET endpoint (the p/..., phonearea.php and s.gif calls), path of a
// POST endpoint (the gj_app/... calls), the query map of a GET call, the JSON body of a POST call.
package u8c9cu9b1au9dd9.u7cf4u7c72u8c9cu9c45u9c45u7ac8u8836

typealias u7ac8u7229_2 = retrofit2.http.GET
typealias u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47_2 = retrofit2.http.POST
typealias u7c3eu9f47u7675 = retrofit2.http.QueryMap
typealias u8836u9c45u9f15 = retrofit2.http.Body
