/*
 * Stand-in for the app's backend server (see StubServer): serves uploaded media back. Store.putMedia keeps the bytes
 * and gives them the URL baseUrl + "/files/<name>", which this group answers.
 */
package stubserver;

public class FilesApi implements Api {
    @Override
    public void register(Router router, Store store, StubServer server) {
        router.get("/files/{name}", request -> {
            Store.Media media = store.media(request.pathParam("name"));
            if (media == null) throw ApiError.notFound("No such file.");
            return Response.bytes(200, media.mimetype, media.data);
        });
    }
}
