package standin.mongodb;

import java.util.List;
import java.util.concurrent.CompletionStage;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

/**
 * MongoDB stand-in of this machine (not a real MongoDB): mongo-java-server with its memory backend
 * on localhost:27017 (or -Dmongodb.port), data lost on stop. The 2.x driver's aggregate sends no
 * cursor and reads the inline reply {result: [...], ok: 1}, which the server refuses: such an
 * aggregate is run with a cursor and answered inline. That is the only adaptation.
 */
public class MongoDbStandIn extends MemoryBackend {

  public static void main(String[] args) {
    int port = Integer.getInteger("mongodb.port", 27017);
    new MongoServer(new MongoDbStandIn()).bind("localhost", port);
    System.out.println("MongoDB stand-in listening on localhost:" + port);
  }

  /** The 2.x driver's commands (OP_QUERY on $cmd) all arrive here. */
  @Override
  public CompletionStage<Document> handleCommandAsync(Channel channel, String databaseName, String command, Document query) {
    if (!"aggregate".equalsIgnoreCase(command) || query.containsKey("cursor")) {
      return super.handleCommandAsync(channel, databaseName, command, query);
    }
    query.put("cursor", new Document());
    return super.handleCommandAsync(channel, databaseName, command, query).thenApply(MongoDbStandIn::toInline);
  }

  @SuppressWarnings("unchecked")
  private static Document toInline(Document response) {
    Document cursor = (Document) response.get("cursor");
    List<Document> batch = (List<Document>) cursor.get("firstBatch");
    return new Document("result", batch).append("ok", 1.0);
  }
}
