// Ad list that ThriftSource reads from the ad server or from a file.
namespace java com.prisadex.thrift

struct MMAdDownload {
  1: string name,
  2: string url
}

struct MMSlotZeroResponse {
  1: list<MMAdDownload> adDownloads
}
